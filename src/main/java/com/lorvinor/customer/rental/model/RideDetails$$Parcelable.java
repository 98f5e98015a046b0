/*
 * Parcels a RideDetails as an instance number followed by its amount, subtitle and title strings,
 * and rebuilds it by reading them back in that order. As in the other wrappers here, an
 * IdentityCollection lets an instance met twice in one operation be written once and restored as
 * the same object. writeToParcel and CREATOR each begin with an empty collection.
 */
package com.lorvinor.customer.rental.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RideDetails$$Parcelable implements Parcelable, ParcelWrapper<RideDetails> {
    private RideDetails rideDetails;

    public static final Parcelable.Creator<RideDetails$$Parcelable> CREATOR = new Parcelable.Creator<RideDetails$$Parcelable>() {
        @Override
        public RideDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new RideDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public RideDetails$$Parcelable[] newArray(int size) {
            return new RideDetails$$Parcelable[size];
        }
    };

    public RideDetails$$Parcelable(RideDetails details) {
        this.rideDetails = details;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(rideDetails, parcel, flags, new IdentityCollection());
    }

    public static void write(RideDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(details);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // A first-time instance gets a new number, written ahead of its three strings, any of
            // which may be null.
            parcel.writeInt(identityMap.put(details));
            parcel.writeString(details.amount);
            parcel.writeString(details.subtitle);
            parcel.writeString(details.title);
        }
    }

    public static RideDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved number means this instance is still being read higher up the stack, which
            // read rejects as a loop.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (RideDetails) identityMap.get(identity);
        }
        // Register the new instance under a reserved identity before reading its fields.
        int reservedIdentity = identityMap.reserve();
        RideDetails details = new RideDetails();
        identityMap.put(reservedIdentity, details);
        // Reads amount, subtitle and title in write's order; changing the order on one side only
        // would put strings into the wrong fields.
        details.amount = parcel.readString();
        details.subtitle = parcel.readString();
        details.title = parcel.readString();
        identityMap.put(identity, details);
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public RideDetails getParcel() {
        return rideDetails;
    }
}
