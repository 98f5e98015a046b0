package yoda.rearch.models.social;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.d;

/**
 * Wraps a SocialLoginSignUpUserData so it can cross a Parcel; getParcel returns the wrapped
 * instance.
 */
public class SocialLoginSignUpUserData$$Parcelable implements Parcelable, d<SocialLoginSignUpUserData> {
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
        // Each top-level write starts with a fresh a_2, so ids apply to one parcel operation only.
        write(this.socialLoginSignUpUserData$$0, parcel, i, new org.parceler.a_2());
    }

    public static void write(SocialLoginSignUpUserData socialLoginSignUpUserData, Parcel parcel, int i, org.parceler.a_2 identityCollection) {
        // A result other than -1 means only that id int is written and the fields are skipped.
        int existingId = identityCollection.a(socialLoginSignUpUserData);
        if (existingId != -1) {
            parcel.writeInt(existingId);
            return;
        }
        parcel.writeInt(identityCollection.b(socialLoginSignUpUserData));
        // Field order is mode, socialName, socialEmail, socialId, verificationCode, not
        // declaration order. read must use the same order.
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
            return new SocialLoginSignUpUserData$$Parcelable(SocialLoginSignUpUserData$$Parcelable.read(parcel, new org.parceler.a_2()));
        }

        public SocialLoginSignUpUserData$$Parcelable[] newArray(int size) {
            return new SocialLoginSignUpUserData$$Parcelable[size];
        }
    };

    public static SocialLoginSignUpUserData read(Parcel parcel, org.parceler.a_2 identityCollection) {
        int readInt = parcel.readInt();
        if (identityCollection.a(readInt)) {
            // When both checks hold for this id, building cannot continue and a
            // ParcelerRuntimeException is thrown.
            if (identityCollection.c(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SocialLoginSignUpUserData) identityCollection.b(readInt);
        }
        int reservedId = identityCollection.a();
        SocialLoginSignUpUserData socialLoginSignUpUserData = new SocialLoginSignUpUserData();
        // The new object is registered under reservedId before its fields are read, then under
        // readInt once it is filled.
        identityCollection.a(reservedId, socialLoginSignUpUserData);
        socialLoginSignUpUserData.mode = parcel.readString();
        socialLoginSignUpUserData.socialName = parcel.readString();
        socialLoginSignUpUserData.socialEmail = parcel.readString();
        socialLoginSignUpUserData.socialId = parcel.readString();
        socialLoginSignUpUserData.verificationCode = parcel.readString();
        identityCollection.a(readInt, socialLoginSignUpUserData);
        return socialLoginSignUpUserData;
    }
}
