/*
 * Carries a live trip info response through an Android Parcel. write puts the object's fields into
 * the parcel in a fixed order and hands the nested Response to that class's own wrapper. Both
 * share one IdentityCollection, so an object met twice is written in full once and then referred
 * to by its key. read consumes the same order and rebuilds the objects through a collection of its
 * own. writeToParcel and CREATOR each start a fresh collection, so shared identity holds only
 * within one parcel operation.
 */
package com.lorvinor.customer.shuttle.model;

import android.os.Parcelable;

public class OlaShuttleLiveTripInfoResponse$$Parcelable implements
        Parcelable, org.parceler.ParcelWrapper<OlaShuttleLiveTripInfoResponse> {
    private OlaShuttleLiveTripInfoResponse olaShuttleLiveTripInfoResponse$$0;

    public OlaShuttleLiveTripInfoResponse$$Parcelable(OlaShuttleLiveTripInfoResponse olaShuttleLiveTripInfoResponse$$2) {
        olaShuttleLiveTripInfoResponse$$0 = olaShuttleLiveTripInfoResponse$$2;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(olaShuttleLiveTripInfoResponse$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    public static void write(OlaShuttleLiveTripInfoResponse olaShuttleLiveTripInfoResponse$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        // getKey returns -1 for an object not yet written. For any other object only its key is
        // written, so a repeated reference costs a single int.
        int identity$$0 = identityMap$$0.getKey(olaShuttleLiveTripInfoResponse$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            // put assigns a new key, and it is written first so that read can tell a new object
            // from a reference. The fields after it must stay in exactly the order that read uses.
            parcel$$1.writeInt(identityMap$$0.put(olaShuttleLiveTripInfoResponse$$1));
            parcel$$1.writeString(olaShuttleLiveTripInfoResponse$$1.requestType);
            OlaShuttleLiveTripInfoResponse$Response$$Parcelable.write(olaShuttleLiveTripInfoResponse$$1.response, parcel$$1, flags$$0, identityMap$$0);
            parcel$$1.writeString(olaShuttleLiveTripInfoResponse$$1.header);
            parcel$$1.writeString(olaShuttleLiveTripInfoResponse$$1.text);
            parcel$$1.writeString(olaShuttleLiveTripInfoResponse$$1.status);
        }
    }

    public static OlaShuttleLiveTripInfoResponse read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        // The first int is always an identity key, matching the first int that write puts down.
        int identity$$1 = parcel$$2.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A key that is only reserved means its object is still being built. Meeting it again
            // would need an unfinished instance, so reading stops with ParcelerRuntimeException.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaShuttleLiveTripInfoResponse) identityMap$$1.get(identity$$1);
        } else {
            // The new instance is registered under a reserved key before any field is read. At the
            // end it is also stored under the key from the parcel, so later references in the same
            // parcel return this same instance.
            int key$$2 = identityMap$$1.reserve();
            OlaShuttleLiveTripInfoResponse olaShuttleLiveTripInfoResponse$$2 = new OlaShuttleLiveTripInfoResponse();
            identityMap$$1.put(key$$2, olaShuttleLiveTripInfoResponse$$2);
            // The order must match write: requestType, response, header, text, status. A single
            // mismatch shifts every read that follows.
            olaShuttleLiveTripInfoResponse$$2.requestType = parcel$$2.readString();
            olaShuttleLiveTripInfoResponse$$2.response = OlaShuttleLiveTripInfoResponse$Response$$Parcelable.read(parcel$$2, identityMap$$1);
            olaShuttleLiveTripInfoResponse$$2.header = parcel$$2.readString();
            olaShuttleLiveTripInfoResponse$$2.text = parcel$$2.readString();
            olaShuttleLiveTripInfoResponse$$2.status = parcel$$2.readString();
            identityMap$$1.put(identity$$1, olaShuttleLiveTripInfoResponse$$2);
            return olaShuttleLiveTripInfoResponse$$2;
        }
    }

    @Override
    public OlaShuttleLiveTripInfoResponse getParcel() {
        return olaShuttleLiveTripInfoResponse$$0;
    }

    public static final Parcelable.Creator<OlaShuttleLiveTripInfoResponse$$Parcelable> CREATOR = new Parcelable.Creator<OlaShuttleLiveTripInfoResponse$$Parcelable>() {
        @Override
        public OlaShuttleLiveTripInfoResponse$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
            // A fresh collection per call means keys from one parcel never resolve against objects
            // from another.
            return new OlaShuttleLiveTripInfoResponse$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
        }

        @Override
        public OlaShuttleLiveTripInfoResponse$$Parcelable[] newArray(int size) {
            return new OlaShuttleLiveTripInfoResponse$$Parcelable[size];
        }
    };
}
