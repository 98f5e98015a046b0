/*
 * Parcels a DriverTipData through an Android Parcel using Parceler's identity scheme. write emits
 * an identity int and then the tip text and tip value strings, and read consumes them in that
 * order. writeToParcel and CREATOR each start a fresh IdentityCollection, while the static methods
 * accept a shared one so an enclosing wrapper can reuse references.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class DriverTipData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<DriverTipData> {
    private DriverTipData wrapped;

    public DriverTipData$$Parcelable(DriverTipData tipData) {
        this.wrapped = tipData;
    }

    public int describeContents() {
        return 0;
    }

    public DriverTipData getParcel() {
        return this.wrapped;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.wrapped, parcel, flags, new IdentityCollection());
    }

    /**
     * If the leading identity is already known, returns that instance without reading the strings,
     * or throws when that identity is only reserved. Otherwise it fills a new object and registers
     * it under the identity.
     */
    public static DriverTipData read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DriverTipData) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        DriverTipData tipData = new DriverTipData();
        identityMap.put(reservation, tipData);
        tipData.mTipText = parcel.readString();
        tipData.mTipValue = parcel.readString();
        identityMap.put(identity, tipData);
        return tipData;
    }

    /**
     * Sends just the existing key when getKey finds this instance; otherwise it sends a new key
     * from put followed by both strings. An object written twice in one collection therefore costs
     * only one int the second time.
     */
    public static void write(DriverTipData tipData, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(tipData);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(tipData));
        parcel.writeString(tipData.mTipText);
        parcel.writeString(tipData.mTipValue);
    }

    public static final Parcelable.Creator<DriverTipData$$Parcelable> CREATOR = new Parcelable.Creator<DriverTipData$$Parcelable>() {
        public DriverTipData$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts from a new IdentityCollection, as writeToParcel does.
            return new DriverTipData$$Parcelable(DriverTipData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DriverTipData$$Parcelable[] newArray(int size) {
            return new DriverTipData$$Parcelable[size];
        }
    };
}
