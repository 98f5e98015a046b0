/*
 * Parcels a StripInfo, whose only field is a text string, as an identity number followed by that
 * string. writeToParcel and the CREATOR each use a fresh IdentityCollection. The static read and
 * write accept one from a parent wrapper, so a StripInfo written twice in a single pass is sent
 * once and read back as one object.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class StripInfo$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<StripInfo> {
    public static final StripInfo$$Parcelable.Creator<StripInfo$$Parcelable> CREATOR = new Creator<StripInfo$$Parcelable>() {
        public StripInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new StripInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public StripInfo$$Parcelable[] newArray(int size) {
            return new StripInfo$$Parcelable[size];
        }
    };
    private StripInfo wrapped;

    public StripInfo$$Parcelable(StripInfo visiting) {
        wrapped = visiting;
    }

    public static StripInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // The reserved check stops a read from returning a StripInfo whose text has not been set
        // yet.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (StripInfo) identityMap.get(identity);
        }
        int reservedIdentity = identityMap.reserve();
        StripInfo stripInfo = new StripInfo();
        identityMap.put(reservedIdentity, stripInfo);
        stripInfo.text = parcel.readString();
        identityMap.put(identity, stripInfo);
        return stripInfo;
    }

    public static void write(StripInfo stripInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(stripInfo);
        // An identity other than -1 means this instance's text is already in the parcel, so only
        // the number is written; read then looks the instance up instead of reading a string.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(stripInfo));
            parcel.writeString(stripInfo.text);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public StripInfo getParcel() {
        return wrapped;
    }
}
