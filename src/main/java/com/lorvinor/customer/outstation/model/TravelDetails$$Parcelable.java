/*
 * Parcels a TravelDetails as an identity number followed by its text and value strings, in that
 * order in both read and write. Identities come from an IdentityCollection that is fresh for each
 * top-level writeToParcel or createFromParcel call but shared when a parent wrapper calls the
 * static methods, so a repeated instance is written once. Null strings pass through Parcel's
 * string calls and come back null, which isValid then reports as invalid.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class TravelDetails$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<TravelDetails> {
    public static final TravelDetails$$Parcelable.Creator<TravelDetails$$Parcelable> CREATOR = new Creator<TravelDetails$$Parcelable>() {
        public TravelDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new TravelDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public TravelDetails$$Parcelable[] newArray(int size) {
            return new TravelDetails$$Parcelable[size];
        }
    };
    private TravelDetails wrapped;

    public TravelDetails$$Parcelable(TravelDetails visiting) {
        wrapped = visiting;
    }

    public static TravelDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TravelDetails) identityMap.get(identity);
        }
        // This uses the same two-step registration as the other wrappers: a reserved slot while
        // filling, then the parcel identity once both strings are set.
        int reservedIdentity = identityMap.reserve();
        TravelDetails travelDetails = new TravelDetails();
        identityMap.put(reservedIdentity, travelDetails);
        travelDetails.text = parcel.readString();
        travelDetails.value = parcel.readString();
        identityMap.put(identity, travelDetails);
        return travelDetails;
    }

    public static void write(TravelDetails travelDetails, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(travelDetails);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // identityMap.put assigns the number that read later matches against. It is written before
        // the strings so read can decide from it whether any strings follow.
        parcel.writeInt(identityMap.put(travelDetails));
        parcel.writeString(travelDetails.text);
        parcel.writeString(travelDetails.value);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public TravelDetails getParcel() {
        return wrapped;
    }
}
