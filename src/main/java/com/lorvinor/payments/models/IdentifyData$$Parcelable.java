/*
 * Parcels IdentifyData, six Strings, on its own or inside AddCardRequest and ContinueAddRequest
 * parcels, whose read and write call the static methods here with their shared IdentityCollection.
 * Each block is an identity int followed, on first appearance, by the strings in a fixed order
 * that read and write must both keep.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class IdentifyData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<IdentifyData> {
    private IdentifyData identifyData$$0;
    public static final Creator<IdentifyData$$Parcelable> CREATOR = new Creator<IdentifyData$$Parcelable>() {
        public IdentifyData$$Parcelable createFromParcel(Parcel parcel) {
            return new IdentifyData$$Parcelable(IdentifyData$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public IdentifyData$$Parcelable[] newArray(int size) {
            return new IdentifyData$$Parcelable[size];
        }
    };

    public IdentifyData$$Parcelable(IdentifyData identifyData) {
        this.identifyData$$0 = identifyData;
    }

    /**
     * Returns the stored instance for a known identity; otherwise it builds a new IdentifyData and
     * fills the six parceled fields.
     */
    public static IdentifyData read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (IdentifyData) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        IdentifyData identifyData = new IdentifyData();
        // Registered under the reservation before the strings are read, then under the parcel
        // identity at the end.
        identityMap.put(reservation, identifyData);
        // Only six fields are read, so directoryId and publickey stay at their default null after
        // a round trip through a Parcel.
        identifyData.sdkEphPubKey = parcel.readString();
        identifyData.sdkRefNo = parcel.readString();
        identifyData.sdkAppId = parcel.readString();
        identifyData.deviceData = parcel.readString();
        identifyData.sdkTransactionId = parcel.readString();
        identifyData.messageVersion = parcel.readString();
        identityMap.put(identity, identifyData);
        return identifyData;
    }

    public static void write(IdentifyData identifyData, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // A value of -1 from getKey means this instance has not been written with this identityMap
        // yet, so its full block follows; any other value means only that identity int is written.
        int identity = identityMap.getKey(identifyData);
        if (identity == -1) {
            parcel.writeInt(identityMap.put(identifyData));
            parcel.writeString(identifyData.sdkEphPubKey);
            parcel.writeString(identifyData.sdkRefNo);
            parcel.writeString(identifyData.sdkAppId);
            parcel.writeString(identifyData.deviceData);
            parcel.writeString(identifyData.sdkTransactionId);
            parcel.writeString(identifyData.messageVersion);
            return;
        }
        parcel.writeInt(identity);
    }

    /**
     * A fresh org.parceler.IdentityCollection is used per top-level write.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.identifyData$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public IdentifyData getParcel() {
        return this.identifyData$$0;
    }
}
