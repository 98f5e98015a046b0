/*
 * Wraps a SocialLoginSignUpUserData so it can cross an Android Parcel under Parceler's
 * ParcelWrapper contract. write and read are static, so callers that hold a shared
 * IdentityCollection can nest this object inside larger writes. The collection maps instances to
 * int ids, so an instance met twice in one operation is written once and referenced by id
 * afterwards. Each record is an id followed by five strings, and read consumes them in the order
 * write produced them.
 */
package yoda.rearch.models.social;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class SocialLoginSignUpUserData$$Parcelable implements Parcelable, ParcelWrapper<SocialLoginSignUpUserData> {
    /**
     * The wrapped instance, handed back by getParcel.
     */
    private SocialLoginSignUpUserData socialLoginSignUpUserData$$0;

    public SocialLoginSignUpUserData$$Parcelable(SocialLoginSignUpUserData socialLoginSignUpUserData) {
        this.socialLoginSignUpUserData$$0 = socialLoginSignUpUserData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each top-level write starts with a fresh IdentityCollection, so ids apply to one parcel operation only.
        write(this.socialLoginSignUpUserData$$0, parcel, i, new org.parceler.IdentityCollection());
    }

    public static void write(SocialLoginSignUpUserData socialLoginSignUpUserData, Parcel parcel, int i, org.parceler.IdentityCollection identityCollection) {
        // Any result other than -1 means this instance was already written in this operation. Only
        // its id is emitted, and the reader resolves that id back to the same object.
        int existingId = identityCollection.getKey(socialLoginSignUpUserData);
        if (existingId != -1) {
            parcel.writeInt(existingId);
            return;
        }
        parcel.writeInt(identityCollection.put(socialLoginSignUpUserData));
        // The field order is mode, socialName, socialEmail, socialId, verificationCode, which
        // differs from the declaration order, and read follows it exactly.
        parcel.writeString(socialLoginSignUpUserData.mode);
        parcel.writeString(socialLoginSignUpUserData.socialName);
        parcel.writeString(socialLoginSignUpUserData.socialEmail);
        parcel.writeString(socialLoginSignUpUserData.socialId);
        parcel.writeString(socialLoginSignUpUserData.verificationCode);
    }

    @Override
    public SocialLoginSignUpUserData getParcel() {
        return this.socialLoginSignUpUserData$$0;
    }

    public static final android.os.Parcelable.Creator<SocialLoginSignUpUserData$$Parcelable> CREATOR = new android.os.Parcelable.Creator<SocialLoginSignUpUserData$$Parcelable>() {
        public SocialLoginSignUpUserData$$Parcelable createFromParcel(Parcel parcel) {
            return new SocialLoginSignUpUserData$$Parcelable(SocialLoginSignUpUserData$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public SocialLoginSignUpUserData$$Parcelable[] newArray(int size) {
            return new SocialLoginSignUpUserData$$Parcelable[size];
        }
    };

    public static SocialLoginSignUpUserData read(Parcel parcel, org.parceler.IdentityCollection identityCollection) {
        int readInt = parcel.readInt();
        // A known id points either at a finished object, which is returned so shared references
        // stay shared, or at one still being built, which the reserved check treats as a loop.
        if (identityCollection.containsKey(readInt)) {
            if (identityCollection.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SocialLoginSignUpUserData) identityCollection.get(readInt);
        }
        // The new object is registered under a reserved id before its fields are read. Once
        // complete, it is stored under the id read from the stream.
        int reservedId = identityCollection.reserve();
        SocialLoginSignUpUserData socialLoginSignUpUserData = new SocialLoginSignUpUserData();
        identityCollection.put(reservedId, socialLoginSignUpUserData);
        socialLoginSignUpUserData.mode = parcel.readString();
        socialLoginSignUpUserData.socialName = parcel.readString();
        socialLoginSignUpUserData.socialEmail = parcel.readString();
        socialLoginSignUpUserData.socialId = parcel.readString();
        socialLoginSignUpUserData.verificationCode = parcel.readString();
        identityCollection.put(readInt, socialLoginSignUpUserData);
        return socialLoginSignUpUserData;
    }
}
