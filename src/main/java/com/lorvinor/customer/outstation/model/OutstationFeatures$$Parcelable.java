/*
 * Parcels an OutstationFeatures, a pair of strings, with the same identity scheme as the other
 * Parceler wrappers. write sends an identity int and then iconUrl and text, the strings only the
 * first time an instance appears in a given IdentityCollection. read returns the earlier instance
 * when that identity was already seen.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class OutstationFeatures$$Parcelable implements Parcelable,
    org.parceler.ParcelWrapper<OutstationFeatures> {
    private OutstationFeatures outstationFeatures$$0;

    public OutstationFeatures$$Parcelable(
        OutstationFeatures features) {
        outstationFeatures$$0 = features;
    }

    public static OutstationFeatures read(Parcel parcel,
        org.parceler.IdentityCollection identityMap) {
        // Reads the identity first; only a new identity is followed by the two strings, consumed
        // in write's order, iconUrl before text.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // Known but only reserved means the object is still being built, so reading stops with
            // ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OutstationFeatures) identityMap.get(identity);
        }
        OutstationFeatures outstationFeatures;
        int reservedIdentity = identityMap.reserve();
        outstationFeatures = new OutstationFeatures();
        identityMap.put(reservedIdentity, outstationFeatures);
        outstationFeatures.iconUrl = parcel.readString();
        outstationFeatures.text = parcel.readString();
        // Binds the read identity to the finished object, so a repeat of it later in the same
        // parcel returns this instance.
        identityMap.put(identity, outstationFeatures);
        return outstationFeatures;
    }

    public static void write(OutstationFeatures features,
        Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(features);
        // -1 from getKey means not yet written; any other value is the number this instance got
        // earlier, and only that number is sent.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            int newIdentity = identityMap.put(features);
            parcel.writeInt(newIdentity);
            parcel.writeString(features.iconUrl);
            parcel.writeString(features.text);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection per call keeps identity numbering local to this parcel.
        write(outstationFeatures$$0, parcel, flags,
                new org.parceler.IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OutstationFeatures getParcel() {
        return outstationFeatures$$0;
    }

    public static final Creator<OutstationFeatures$$Parcelable> CREATOR = new Creator<OutstationFeatures$$Parcelable>() {

        @Override
        public OutstationFeatures$$Parcelable createFromParcel(Parcel parcel) {
            return new OutstationFeatures$$Parcelable(
                    read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public OutstationFeatures$$Parcelable[] newArray(int size) {
            return new OutstationFeatures$$Parcelable[size];
        }

    };
}
