/*
 * Flattens a VerifyMobileResponse into an Android Parcel and rebuilds it, one primitive or string
 * per field in a fixed order, with the nested GdprInfo handed to its own read and write methods.
 * writeToParcel and CREATOR each start a new IdentityCollection and pass it down through every
 * nested call, so an object met twice in one pass is written once and later referred to by its
 * integer identity. The read order must mirror the write order exactly, because Parcel values
 * carry no field names.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one VerifyMobileResponse so it can travel wherever Android expects a Parcelable; getParcel
 * hands back the wrapped instance.
 */
public class VerifyMobileResponse$$Parcelable
    implements Parcelable, ParcelWrapper<VerifyMobileResponse>
{

    private VerifyMobileResponse verifyMobileResponse;

    public VerifyMobileResponse$$Parcelable(VerifyMobileResponse response) {
        verifyMobileResponse = response;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(verifyMobileResponse, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the response's identity, then its 18 fields in the order read expects, but the fields
     * only for an instance not already seen in this identityMap.
     */
    public static void write(VerifyMobileResponse verifyMobileResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(verifyMobileResponse);
        // A known instance costs a single int, and read uses that int to return the object it
        // already built.
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // put registers the instance, and the int it returns is the identity written ahead of
            // the fields.
            parcel .writeInt(identityMap .put(verifyMobileResponse));
            // Booleans go out as 1 or 0, and read treats only 1 as true.
            parcel .writeInt(verifyMobileResponse .showForgotPassword ? 1 : 0);
            parcel .writeInt(verifyMobileResponse .isKnownDevice ? 1 : 0);
            parcel .writeString(verifyMobileResponse .reason);
            parcel .writeInt(verifyMobileResponse .isGdprCompliance ? 1 : 0);
            parcel .writeString(verifyMobileResponse .ctaText);
            parcel .writeString(verifyMobileResponse .nextScreen);
            parcel .writeString(verifyMobileResponse .mobile);
            parcel .writeString(verifyMobileResponse .title);
            parcel .writeInt(verifyMobileResponse .isNewUser ? 1 : 0);
            parcel .writeString(verifyMobileResponse .otpText);
            parcel .writeInt(verifyMobileResponse .timer);
            parcel .writeString(verifyMobileResponse .header);
            parcel .writeString(verifyMobileResponse .text);
            parcel .writeInt(verifyMobileResponse .isBannedUser ? 1 : 0);
            parcel .writeInt(verifyMobileResponse .isPwdAvailable ? 1 : 0);
            // The same identityMap is passed on, so a GdprInfo shared elsewhere in this pass is
            // written once.
            VerifyMobileResponse$GdprInfo$$Parcelable.write(verifyMobileResponse .gdprInfo, parcel, flags, identityMap);
            parcel .writeString(verifyMobileResponse .verificationId);
            parcel .writeString(verifyMobileResponse .status);
        }
    }

    @Override
    public VerifyMobileResponse getParcel() {
        return verifyMobileResponse;
    }

    /**
     * Android looks up this public static CREATOR to rebuild the wrapper from a Parcel.
     */
    public static final Parcelable.Creator<VerifyMobileResponse$$Parcelable> CREATOR = new Parcelable.Creator<VerifyMobileResponse$$Parcelable>() {


        @Override
        public VerifyMobileResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new VerifyMobileResponse$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public VerifyMobileResponse$$Parcelable[] newArray(int size) {
            return new VerifyMobileResponse$$Parcelable[size] ;
        }
    }
    ;

    /**
     * Reads the identity int first. An identity already in identityMap returns the stored
     * instance; otherwise a new object is filled from the following values in write's order.
     */
    public static VerifyMobileResponse read(Parcel parcel, IdentityCollection identityMap) {
        VerifyMobileResponse verifyMobileResponse;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // An identity that is still only reserved is treated as a loop, and deserialization
            // ends with ParcelerRuntimeException.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((VerifyMobileResponse) identityMap .get(identity));
            }
        } else {
            // The new instance is stored under a reserved key before any field is read, so nested
            // reads with the same identityMap can find it.
            int key = identityMap .reserve();
            verifyMobileResponse = new VerifyMobileResponse();
            identityMap .put(key, verifyMobileResponse);
            boolean showForgotPassword = (parcel .readInt()==1);
            verifyMobileResponse .showForgotPassword = showForgotPassword;
            boolean isKnownDevice = (parcel .readInt()==1);
            verifyMobileResponse .isKnownDevice = isKnownDevice;
            String reason = parcel .readString();
            verifyMobileResponse .reason = reason;
            boolean isGdprCompliance = (parcel .readInt()==1);
            verifyMobileResponse .isGdprCompliance = isGdprCompliance;
            String ctaText = parcel .readString();
            verifyMobileResponse .ctaText = ctaText;
            String nextScreen = parcel .readString();
            verifyMobileResponse .nextScreen = nextScreen;
            String mobile = parcel .readString();
            verifyMobileResponse .mobile = mobile;
            String title = parcel .readString();
            verifyMobileResponse .title = title;
            boolean isNewUser = (parcel .readInt()==1);
            verifyMobileResponse .isNewUser = isNewUser;
            String otpText = parcel .readString();
            verifyMobileResponse .otpText = otpText;
            int timer = parcel .readInt();
            verifyMobileResponse .timer = timer;
            String header = parcel .readString();
            verifyMobileResponse .header = header;
            String text = parcel .readString();
            verifyMobileResponse .text = text;
            boolean isBannedUser = (parcel .readInt()==1);
            verifyMobileResponse .isBannedUser = isBannedUser;
            boolean isPwdAvailable = (parcel .readInt()==1);
            verifyMobileResponse .isPwdAvailable = isPwdAvailable;
            // GdprInfo is read at the position where it was written, between isPwdAvailable and
            // verificationId, and shares identityMap.
            VerifyMobileResponse.GdprInfo gdprInfo = VerifyMobileResponse$GdprInfo$$Parcelable.read(parcel, identityMap);
            verifyMobileResponse .gdprInfo = gdprInfo;
            String verificationId = parcel .readString();
            verifyMobileResponse .verificationId = verificationId;
            String status = parcel .readString();
            verifyMobileResponse .status = status;
            // Stores the finished object under the identity read from the parcel, so a later
            // back-reference to that int returns this instance.
            identityMap .put(identity, verifyMobileResponse);
        }
        return verifyMobileResponse;
    }

}
