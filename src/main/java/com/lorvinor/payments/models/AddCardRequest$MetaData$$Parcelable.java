/*
 * Parcels AddCardRequest.MetaData, whose only field is a nested BrowserInfo handed on to that
 * type's wrapper. read and write pass their IdentityCollection through, so a BrowserInfo already
 * seen in the same parcel becomes a back-reference by identity rather than a second copy.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class AddCardRequest$MetaData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<AddCardRequest.MetaData> {
    private AddCardRequest.MetaData metaData$$0;
    public static final Creator<AddCardRequest$MetaData$$Parcelable> CREATOR = new Creator<AddCardRequest$MetaData$$Parcelable>() {
        public AddCardRequest$MetaData$$Parcelable createFromParcel(Parcel parcel) {
            return new AddCardRequest$MetaData$$Parcelable(AddCardRequest$MetaData$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public AddCardRequest$MetaData$$Parcelable[] newArray(int size) {
            return new AddCardRequest$MetaData$$Parcelable[size];
        }
    };

    public AddCardRequest$MetaData$$Parcelable(AddCardRequest.MetaData metaData) {
        this.metaData$$0 = metaData;
    }

    /**
     * Expects the parcel to be positioned at a MetaData block, which is where
     * AddCardRequest$$Parcelable read leaves it after its six leading strings.
     */
    public static AddCardRequest.MetaData read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AddCardRequest.MetaData) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        AddCardRequest.MetaData metaData = new AddCardRequest.MetaData();
        // Registered before the nested BrowserInfo read, so the MetaData instance is already
        // stored while that read runs.
        identityMap.put(reservation, metaData);
        metaData.browserInfo = AddCardRequest$BrowserInfo$$Parcelable.read(parcel, identityMap);
        identityMap.put(identity, metaData);
        return metaData;
    }

    public static void write(AddCardRequest.MetaData metaData, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(metaData);
        if (identity == -1) {
            parcel.writeInt(identityMap.put(metaData));
            // The whole BrowserInfo block, including its identity int, follows the MetaData
            // identity directly; read expects nothing else in between.
            AddCardRequest$BrowserInfo$$Parcelable.write(metaData.browserInfo, parcel, flags, identityMap);
            return;
        }
        parcel.writeInt(identity);
    }

    /**
     * Each call writes a self-contained block with a new IdentityCollection, so no identity from
     * another parcel is reused.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.metaData$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public AddCardRequest.MetaData getParcel() {
        return this.metaData$$0;
    }
}
