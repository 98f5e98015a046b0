/*
 * Flattens a SoftAllocationInfoFtux into a Parcel and rebuilds it: five strings plus a nested
 * SoftAllocationIntro, which is delegated to that type's own wrapper. The same IdentityCollection
 * is passed down to the nested write and read. As a result, identity keys and repeat detection
 * cover the whole object graph in one parcel. Field order, including where the nested object sits,
 * must match between write and read.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.rearch.models.track.SoftAllocationIntro$$Parcelable;

public class SoftAllocationInfoFtux$$Parcelable implements Parcelable, ParcelWrapper<SoftAllocationInfoFtux> {
    private SoftAllocationInfoFtux softAllocationInfoFtux;

    /**
     * Android looks up CREATOR by name, and each parcel is read with a fresh identity map.
     */
    public static final Creator<SoftAllocationInfoFtux$$Parcelable> CREATOR = new Creator<SoftAllocationInfoFtux$$Parcelable>() {
        @Override
        public SoftAllocationInfoFtux$$Parcelable createFromParcel(Parcel parcel) {
            return new SoftAllocationInfoFtux$$Parcelable(SoftAllocationInfoFtux$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public SoftAllocationInfoFtux$$Parcelable[] newArray(int size) {
            return new SoftAllocationInfoFtux$$Parcelable[size];
        }
    };

    public SoftAllocationInfoFtux$$Parcelable(SoftAllocationInfoFtux softAllocationInfoFtux) {
        this.softAllocationInfoFtux = softAllocationInfoFtux;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(softAllocationInfoFtux, parcel, flags, new IdentityCollection());
    }

    public static void write(SoftAllocationInfoFtux softAllocationInfoFtux, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(softAllocationInfoFtux);
        // An instance already written in this pass is sent as its key alone.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(softAllocationInfoFtux));
        parcel.writeString(softAllocationInfoFtux.otpMsg);
        // The nested object is written between otpMsg and timeRemaining, with its own identity
        // key, using the shared map.
        SoftAllocationIntro$$Parcelable.write(softAllocationInfoFtux.softAllocationIntro, parcel, flags, identityMap);
        parcel.writeString(softAllocationInfoFtux.timeRemaining);
        parcel.writeString(softAllocationInfoFtux.otp);
        parcel.writeString(softAllocationInfoFtux.directionsTxt);
        parcel.writeString(softAllocationInfoFtux.callSupport);
    }

    @Override
    public SoftAllocationInfoFtux getParcel() {
        return this.softAllocationInfoFtux;
    }

    public static SoftAllocationInfoFtux read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // For a known key, return the built instance, or throw if the key is still reserved, since
        // that marks a cycle through an object still being read.
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (SoftAllocationInfoFtux) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int reservation = identityMap.reserve();
        SoftAllocationInfoFtux softAllocationInfoFtux = new SoftAllocationInfoFtux();
        // The instance is registered under a reserved key before the nested read, so the intro is
        // read with this object already in the map.
        identityMap.put(reservation, softAllocationInfoFtux);
        softAllocationInfoFtux.otpMsg = parcel.readString();
        softAllocationInfoFtux.softAllocationIntro = SoftAllocationIntro$$Parcelable.read(parcel, identityMap);
        softAllocationInfoFtux.timeRemaining = parcel.readString();
        softAllocationInfoFtux.otp = parcel.readString();
        softAllocationInfoFtux.directionsTxt = parcel.readString();
        softAllocationInfoFtux.callSupport = parcel.readString();
        // Re-stored under the key read from the parcel now that every field is set.
        identityMap.put(identity, softAllocationInfoFtux);
        return softAllocationInfoFtux;
    }
}
