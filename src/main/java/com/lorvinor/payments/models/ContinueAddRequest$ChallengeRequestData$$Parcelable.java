/*
 * Parcels ContinueAddRequest.ChallengeRequestData, a single status String, as an identity int
 * followed on first appearance by that string. ContinueAddRequest$$Parcelable calls the static
 * read and write for its challengeRequestData field, passing its own IdentityCollection. The
 * Parcelable methods call the same statics with a new collection when this type is parceled alone.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class ContinueAddRequest$ChallengeRequestData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<ContinueAddRequest.ChallengeRequestData> {
    private ContinueAddRequest.ChallengeRequestData challengeRequestData$$0;
    public static final Creator<ContinueAddRequest$ChallengeRequestData$$Parcelable> CREATOR = new Creator<ContinueAddRequest$ChallengeRequestData$$Parcelable>() {
        public ContinueAddRequest$ChallengeRequestData$$Parcelable createFromParcel(Parcel parcel) {
            return new ContinueAddRequest$ChallengeRequestData$$Parcelable(ContinueAddRequest$ChallengeRequestData$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public ContinueAddRequest$ChallengeRequestData$$Parcelable[] newArray(int size) {
            return new ContinueAddRequest$ChallengeRequestData$$Parcelable[size];
        }
    };

    public ContinueAddRequest$ChallengeRequestData$$Parcelable(ContinueAddRequest.ChallengeRequestData challengeRequestData) {
        this.challengeRequestData$$0 = challengeRequestData;
    }

    /**
     * Trace: an identity followed by the status string yields a new object stored under that
     * identity; if the same identity appears again later in the parcel, only the int is consumed
     * and the first object is returned.
     */
    public static ContinueAddRequest.ChallengeRequestData read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ContinueAddRequest.ChallengeRequestData) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        ContinueAddRequest.ChallengeRequestData challengeRequestData = new ContinueAddRequest.ChallengeRequestData();
        // Stored under the reservation before the string is read; with no nested objects, nothing
        // can refer back to it during this read.
        identityMap.put(reservation, challengeRequestData);
        challengeRequestData.transactionStatus = parcel.readString();
        identityMap.put(identity, challengeRequestData);
        return challengeRequestData;
    }

    /**
     * Mirror of read: any field added to ChallengeRequestData must be written here and read there
     * at the same position, or later reads in an enclosing ContinueAddRequest parcel fall out of
     * step.
     */
    public static void write(ContinueAddRequest.ChallengeRequestData challengeRequestData, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(challengeRequestData);
        if (identity == -1) {
            parcel.writeInt(identityMap.put(challengeRequestData));
            parcel.writeString(challengeRequestData.transactionStatus);
            return;
        }
        parcel.writeInt(identity);
    }

    /**
     * A fresh org.parceler.IdentityCollection is used for each top-level write.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.challengeRequestData$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public ContinueAddRequest.ChallengeRequestData getParcel() {
        return this.challengeRequestData$$0;
    }
}
