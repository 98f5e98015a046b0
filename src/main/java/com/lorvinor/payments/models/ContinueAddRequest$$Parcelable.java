/*
 * Parcels a ContinueAddRequest, which nests an IdentifyData and a ChallengeRequestData ahead of
 * two id strings. Both nested models go to their own wrappers' static read and write with the same
 * IdentityCollection, so the whole request travels as one ordered stream of identity-tagged
 * blocks. Android enters through writeToParcel and CREATOR, and each of them starts a new
 * collection.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class ContinueAddRequest$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<ContinueAddRequest> {
    /**
     * Set once by the constructor and returned as is by getParcel.
     */
    private ContinueAddRequest continueAddRequest$$0;
    public static final Creator<ContinueAddRequest$$Parcelable> CREATOR = new Creator<ContinueAddRequest$$Parcelable>() {
        public ContinueAddRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new ContinueAddRequest$$Parcelable(ContinueAddRequest$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public ContinueAddRequest$$Parcelable[] newArray(int size) {
            return new ContinueAddRequest$$Parcelable[size];
        }
    };

    public ContinueAddRequest$$Parcelable(ContinueAddRequest continueAddRequest) {
        this.continueAddRequest$$0 = continueAddRequest;
    }

    /**
     * A known identity short-circuits to the stored instance; otherwise the no-argument
     * constructor allows the object to be registered before the nested reads.
     */
    public static ContinueAddRequest read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ContinueAddRequest) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        ContinueAddRequest continueAddRequest = new ContinueAddRequest();
        identityMap.put(reservation, continueAddRequest);
        // Nested blocks come first, IdentifyData and then ChallengeRequestData, matching write;
        // userId and authId follow as plain strings.
        continueAddRequest.identifyData = IdentifyData$$Parcelable.read(parcel, identityMap);
        continueAddRequest.challengeRequestData = ContinueAddRequest$ChallengeRequestData$$Parcelable.read(parcel, identityMap);
        continueAddRequest.userId = parcel.readString();
        continueAddRequest.authId = parcel.readString();
        identityMap.put(identity, continueAddRequest);
        return continueAddRequest;
    }

    public static void write(ContinueAddRequest continueAddRequest, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(continueAddRequest);
        if (identity == -1) {
            // The identity returned by put is written before any field, so read can decide from
            // that int alone whether a full block follows.
            parcel.writeInt(identityMap.put(continueAddRequest));
            IdentifyData$$Parcelable.write(continueAddRequest.identifyData, parcel, flags, identityMap);
            ContinueAddRequest$ChallengeRequestData$$Parcelable.write(continueAddRequest.challengeRequestData, parcel, flags, identityMap);
            parcel.writeString(continueAddRequest.userId);
            parcel.writeString(continueAddRequest.authId);
            return;
        }
        // Reached only when this instance was already written with the same identityMap; its four
        // fields are not repeated.
        parcel.writeInt(identity);
    }

    /**
     * A fresh org.parceler.IdentityCollection is used per top-level write.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.continueAddRequest$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public ContinueAddRequest getParcel() {
        return this.continueAddRequest$$0;
    }
}
