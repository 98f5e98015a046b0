/*
 * Writes a GdprInfo into an Android Parcel and reads it back: an identity int, then the privacy
 * policy LinkInfo, two strings, the terms of service LinkInfo and two more strings. Both LinkInfo
 * values go through the LinkInfo class's static write and read with the caller's
 * IdentityCollection. That is how a GdprInfo nested inside a VerifyMobileResponse shares identity
 * tracking with its parent. Reading must consume the values in exactly the written order.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VerifyMobileResponse$GdprInfo$$Parcelable
    implements Parcelable, ParcelWrapper<VerifyMobileResponse.GdprInfo>
{

    private VerifyMobileResponse.GdprInfo gdprInfo;

    public VerifyMobileResponse$GdprInfo$$Parcelable(VerifyMobileResponse.GdprInfo info) {
        gdprInfo = info;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(gdprInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes only the identity when gdprInfo is already in identityMap; otherwise it registers
     * gdprInfo and writes its six fields.
     */
    public static void write(VerifyMobileResponse.GdprInfo gdprInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(gdprInfo);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(gdprInfo));
            VerifyMobileResponse$LinkInfo$$Parcelable.write(gdprInfo .privacyPolicyInfo, parcel, flags, identityMap);
            parcel .writeString(gdprInfo .ctaPositiveText);
            parcel .writeString(gdprInfo .header);
            // If termsOfServiceInfo is the same object as privacyPolicyInfo, this call finds it in
            // identityMap and writes just its identity int, and read then returns one shared
            // LinkInfo for both.
            VerifyMobileResponse$LinkInfo$$Parcelable.write(gdprInfo .termsOfServiceInfo, parcel, flags, identityMap);
            parcel .writeString(gdprInfo .text);
            parcel .writeString(gdprInfo .ctaNegativeText);
        }
    }

    @Override
    public VerifyMobileResponse.GdprInfo getParcel() {
        return gdprInfo;
    }

    /**
     * Each top-level read gets a fresh IdentityCollection, so identities resolve only within that
     * one read.
     */
    public static final Parcelable.Creator<VerifyMobileResponse$GdprInfo$$Parcelable> CREATOR = new Parcelable.Creator<VerifyMobileResponse$GdprInfo$$Parcelable>() {


        @Override
        public VerifyMobileResponse$GdprInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new VerifyMobileResponse$GdprInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public VerifyMobileResponse$GdprInfo$$Parcelable[] newArray(int size) {
            return new VerifyMobileResponse$GdprInfo$$Parcelable[size] ;
        }
    }
    ;

    /**
     * Mirrors write: an identity already held returns the stored GdprInfo, a reserved one throws,
     * and a new one is created, registered and filled field by field.
     */
    public static VerifyMobileResponse.GdprInfo read(Parcel parcel, IdentityCollection identityMap) {
        VerifyMobileResponse.GdprInfo gdprInfo;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((VerifyMobileResponse.GdprInfo) identityMap .get(identity));
            }
        } else {
            int key = identityMap .reserve();
            gdprInfo = new VerifyMobileResponse.GdprInfo();
            // Registering before the LinkInfo fields are read lets nested reads see this instance
            // under its reserved key.
            identityMap .put(key, gdprInfo);
            VerifyMobileResponse.LinkInfo privacyPolicyInfo = VerifyMobileResponse$LinkInfo$$Parcelable.read(parcel, identityMap);
            gdprInfo .privacyPolicyInfo = privacyPolicyInfo;
            String ctaPositiveText = parcel .readString();
            gdprInfo .ctaPositiveText = ctaPositiveText;
            String header = parcel .readString();
            gdprInfo .header = header;
            VerifyMobileResponse.LinkInfo termsOfServiceInfo = VerifyMobileResponse$LinkInfo$$Parcelable.read(parcel, identityMap);
            gdprInfo .termsOfServiceInfo = termsOfServiceInfo;
            String text = parcel .readString();
            gdprInfo .text = text;
            String ctaNegativeText = parcel .readString();
            gdprInfo .ctaNegativeText = ctaNegativeText;
            // Adds a final entry under the parcel's own identity, matching the int that write
            // produced.
            identityMap .put(identity, gdprInfo);
        }
        return gdprInfo;
    }

}
