/*
 * Writes an Eta into an Android Parcel and rebuilds it from one. The static write and read methods
 * share an IdentityCollection for one pass, so an Eta met twice in the same parcel is written once
 * and read back as the same instance.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for Eta: an identity int, then value and unit in this order.
 */
public class Eta$$Parcelable implements Parcelable, ParcelWrapper<Eta> {
    private Eta eta;

    public static final Parcelable.Creator<Eta$$Parcelable> CREATOR = new Parcelable.Creator<Eta$$Parcelable>() {
        @Override
        public Eta$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel gets a fresh identity map, so shared instances are kept only within that
            // one parcel.
            return new Eta$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Eta$$Parcelable[] newArray(int size) {
            return new Eta$$Parcelable[size];
        }
    };

    public Eta$$Parcelable(Eta eta) {
        this.eta = eta;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(eta, parcel, flags, new IdentityCollection());
    }

    public static void write(Eta eta, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key of -1 means this Eta has not been written in this pass; otherwise only its
        // identity is written.
        int identity = identityMap.getKey(eta);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(eta));
        parcel.writeString(eta.value);
        parcel.writeString(eta.unit);
    }

    public static Eta read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity seen before in this parcel returns the instance already built.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Eta) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        Eta eta = new Eta();
        identityMap.put(reservation, eta);
        // Fields are read in the order write sent them, value then unit; both sides must change
        // together.
        eta.value = parcel.readString();
        eta.unit = parcel.readString();
        identityMap.put(identity, eta);
        return eta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Eta getParcel() {
        return eta;
    }
}
