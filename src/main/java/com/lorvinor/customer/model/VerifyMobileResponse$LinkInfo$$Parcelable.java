/*
 * Writes a LinkInfo into an Android Parcel as an identity int followed by link and text, and reads
 * it back in that order. The static write and read take the caller's IdentityCollection, so a
 * LinkInfo used twice within one GdprInfo or response is stored once and restored as the same
 * object. The instance methods start a fresh collection for a standalone LinkInfo.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VerifyMobileResponse$LinkInfo$$Parcelable
    implements Parcelable, ParcelWrapper<VerifyMobileResponse.LinkInfo>
{

    private VerifyMobileResponse.LinkInfo linkInfo;

    public VerifyMobileResponse$LinkInfo$$Parcelable(VerifyMobileResponse.LinkInfo info) {
        linkInfo = info;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(linkInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * Example: a first call writes the int from put, then link, then text; a second call with the
     * same object and the same identityMap writes only that int.
     */
    public static void write(VerifyMobileResponse.LinkInfo linkInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(linkInfo);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(linkInfo));
            parcel .writeString(linkInfo .link);
            parcel .writeString(linkInfo .text);
        }
    }

    @Override
    public VerifyMobileResponse.LinkInfo getParcel() {
        return linkInfo;
    }

    public static final Parcelable.Creator<VerifyMobileResponse$LinkInfo$$Parcelable> CREATOR = new Parcelable.Creator<VerifyMobileResponse$LinkInfo$$Parcelable>() {


        @Override
        public VerifyMobileResponse$LinkInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new VerifyMobileResponse$LinkInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public VerifyMobileResponse$LinkInfo$$Parcelable[] newArray(int size) {
            return new VerifyMobileResponse$LinkInfo$$Parcelable[size] ;
        }
    }
    ;

    /**
     * Returns the stored instance when the identity is already known and throws on a reserved
     * identity. Otherwise it builds a new LinkInfo from the next two strings.
     */
    public static VerifyMobileResponse.LinkInfo read(Parcel parcel, IdentityCollection identityMap) {
        VerifyMobileResponse.LinkInfo linkInfo;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((VerifyMobileResponse.LinkInfo) identityMap .get(identity));
            }
        } else {
            int key = identityMap .reserve();
            linkInfo = new VerifyMobileResponse.LinkInfo();
            // The new object is registered before its strings are read, so the map holds it while
            // the read is in progress.
            identityMap .put(key, linkInfo);
            String link = parcel .readString();
            linkInfo .link = link;
            String text = parcel .readString();
            linkInfo .text = text;
            identityMap .put(identity, linkInfo);
        }
        return linkInfo;
    }

}
