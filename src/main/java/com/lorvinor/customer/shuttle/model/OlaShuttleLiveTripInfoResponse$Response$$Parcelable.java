/*
 * Carries a Response through an Android Parcel. Its own strings, boolean and int are written
 * inline. StripInfo and LiveTripInfo go through their own wrappers using the same parcel and the
 * same IdentityCollection, so their fields are nested between this object's fields. read walks the
 * same sequence and rebuilds both nested objects through their wrappers' read. A Response met
 * again in one operation is stored as its identity key alone.
 */
package com.lorvinor.customer.shuttle.model;

import android.os.Parcelable;

public class OlaShuttleLiveTripInfoResponse$Response$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<OlaShuttleLiveTripInfoResponse.Response> {
    private OlaShuttleLiveTripInfoResponse.Response response$$0;

    public OlaShuttleLiveTripInfoResponse$Response$$Parcelable(OlaShuttleLiveTripInfoResponse.Response response$$2) {
        response$$0 = response$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(response$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    public static void write(OlaShuttleLiveTripInfoResponse.Response response$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(response$$1);
        // An already written Response costs one int, its key; read maps that key back to the
        // instance it built before.
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(response$$1));
            // stripInfo is written first and mLiveTripInfo after pendingAmt. Each nested wrapper
            // writes its own key and fields at that point in the stream.
            ShuttleInfoResponse$StripInfo$$Parcelable.write(response$$1.stripInfo, parcel$$1, flags$$0, identityMap$$0);
            parcel$$1.writeString(response$$1.rechargeMode);
            parcel$$1.writeString(response$$1.footerTxt);
            parcel$$1.writeString(response$$1.confirmationHeader);
            parcel$$1.writeString(response$$1.pendingAmt);
            OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable.write(response$$1.mLiveTripInfo, parcel$$1, flags$$0, identityMap$$0);
            // isCashEnabled is written as 1 or 0, and read maps only 1 to true.
            parcel$$1.writeInt(response$$1.isCashEnabled ? 1 : 0);
            parcel$$1.writeInt(response$$1.voucherCount);
        }
    }

    /**
     * Mirrors write step for step: stripInfo, four strings, mLiveTripInfo, isCashEnabled, then
     * voucherCount. Moving any step in one method without the other misreads every later field.
     */
    public static OlaShuttleLiveTripInfoResponse.Response read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved key means this Response is still being filled, so reading stops with
            // ParcelerRuntimeException instead of handing out a partial object.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaShuttleLiveTripInfoResponse.Response) identityMap$$1.get(identity$$1);
        } else {
            // The instance is registered before its nested objects are read. After all fields are
            // read it is also stored under the parcel's key, so a later reference to this key
            // returns this instance.
            int key$$2 = identityMap$$1.reserve();
            OlaShuttleLiveTripInfoResponse.Response response$$2 = new OlaShuttleLiveTripInfoResponse.Response();
            identityMap$$1.put(key$$2, response$$2);
            response$$2.stripInfo = ShuttleInfoResponse$StripInfo$$Parcelable.read(parcel$$2, identityMap$$1);
            response$$2.rechargeMode = parcel$$2.readString();
            response$$2.footerTxt = parcel$$2.readString();
            response$$2.confirmationHeader = parcel$$2.readString();
            response$$2.pendingAmt = parcel$$2.readString();
            response$$2.mLiveTripInfo = OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable.read(parcel$$2, identityMap$$1);
            response$$2.isCashEnabled = parcel$$2.readInt() == 1;
            response$$2.voucherCount = parcel$$2.readInt();
            identityMap$$1.put(identity$$1, response$$2);
            return response$$2;
        }
    }

    @Override
    public OlaShuttleLiveTripInfoResponse.Response getParcel() {
        return response$$0;
    }

    public static final Parcelable.Creator<OlaShuttleLiveTripInfoResponse$Response$$Parcelable> CREATOR = new Parcelable.Creator<OlaShuttleLiveTripInfoResponse$Response$$Parcelable>() {
        @Override
        public OlaShuttleLiveTripInfoResponse$Response$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
            // The read starts with an empty IdentityCollection, just as writeToParcel starts with
            // an empty one when writing.
            return new OlaShuttleLiveTripInfoResponse$Response$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
        }

        @Override
        public OlaShuttleLiveTripInfoResponse$Response$$Parcelable[] newArray(int size) {
            return new OlaShuttleLiveTripInfoResponse$Response$$Parcelable[size];
        }
    };
}
