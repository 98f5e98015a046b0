/*
 * Parcels a TripDuration and rebuilds it. After the instance number come advanceFeeText, then the
 * categories list as a size (-1 for null) and its strings, then packageName and packageText. read
 * mirrors write step by step and shares the IdentityCollection of any enclosing reader, so a
 * duration referenced twice within one RentalPreBookingResponse comes back as a single object.
 */
package com.lorvinor.customer.rental.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TripDuration$$Parcelable implements Parcelable, ParcelWrapper<TripDuration> {
    private TripDuration tripDuration;

    public static final Parcelable.Creator<TripDuration$$Parcelable> CREATOR = new Parcelable.Creator<TripDuration$$Parcelable>() {
        @Override
        public TripDuration$$Parcelable createFromParcel(Parcel parcel) {
            return new TripDuration$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TripDuration$$Parcelable[] newArray(int size) {
            return new TripDuration$$Parcelable[size];
        }
    };

    public TripDuration$$Parcelable(TripDuration duration) {
        this.tripDuration = duration;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(tripDuration, parcel, flags, new IdentityCollection());
    }

    public static void write(TripDuration duration, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written yet in this operation; a known instance is
        // written as its number only.
        int identity = identityMap.getKey(duration);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(duration));
            parcel.writeString(duration.advanceFeeText);
            // For example categories ["x"] writes 1 then "x"; an empty list writes 0 and reads
            // back as an empty list, not null.
            if (duration.categories == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(duration.categories.size());
                for (String category : duration.categories) {
                    parcel.writeString(category);
                }
            }
            parcel.writeString(duration.packageName);
            parcel.writeString(duration.packageText);
        }
    }

    public static TripDuration read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TripDuration) identityMap.get(identity);
        }
        // Register the new instance under a reserved identity before reading its fields.
        int reservedIdentity = identityMap.reserve();
        TripDuration duration = new TripDuration();
        identityMap.put(reservedIdentity, duration);
        // advanceFeeText comes first here although TripDuration declares it last; what matters is
        // that this matches write's order.
        duration.advanceFeeText = parcel.readString();
        int categoriesSize = parcel.readInt();
        ArrayList<String> categories;
        // Any negative count is taken as null, not only -1.
        if (categoriesSize < 0) {
            categories = null;
        } else {
            categories = new ArrayList<String>(categoriesSize);
            for (int index = 0; index < categoriesSize; index++) {
                categories.add(parcel.readString());
            }
        }
        duration.categories = categories;
        duration.packageName = parcel.readString();
        duration.packageText = parcel.readString();
        // The final registration under the parcel's number lets later references in the same read
        // return this object.
        identityMap.put(identity, duration);
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TripDuration getParcel() {
        return tripDuration;
    }
}
