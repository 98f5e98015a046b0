/*
 * Converts an OlaSharePassIntro to and from an Android Parcel through a Parcelable wrapper. write
 * emits an identity int followed by six strings: ctaText, text1, text2, header, mDiscountText and
 * subHeader. read assigns them back in the same order, so adding a field means changing both
 * methods at the same position. An IdentityCollection carried through both maps identities to
 * instances, so a repeated instance within one parcel is stored once and restored as the same
 * object.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class OlaSharePassIntro$$Parcelable implements Parcelable, ParcelWrapper<OlaSharePassIntro> {
    public static final Creator<OlaSharePassIntro$$Parcelable> CREATOR = new Creator<OlaSharePassIntro$$Parcelable>() {
        @Override
        public OlaSharePassIntro$$Parcelable[] newArray(int size) {
            return new OlaSharePassIntro$$Parcelable[size];
        }

        @Override
        public OlaSharePassIntro$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaSharePassIntro$$Parcelable(OlaSharePassIntro$$Parcelable.read(parcel, new IdentityCollection()));
        }
    };
    private OlaSharePassIntro intro;

    public OlaSharePassIntro$$Parcelable(OlaSharePassIntro intro) {
        this.intro = intro;
    }

    public static OlaSharePassIntro read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity returns the stored instance at once, reading none of the six strings,
        // because write emitted only the int.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaSharePassIntro) identityMap.get(identity);
        }
        // The reservation holds the new, empty instance while its fields are read. If the same
        // identity turns up again while still reserved, the check above throws.
        int reservation = identityMap.reserve();
        OlaSharePassIntro intro = new OlaSharePassIntro();
        identityMap.put(reservation, intro);
        intro.ctaText = parcel.readString();
        intro.text1 = parcel.readString();
        intro.text2 = parcel.readString();
        intro.header = parcel.readString();
        intro.mDiscountText = parcel.readString();
        intro.subHeader = parcel.readString();
        // Re-filing under the parcel identity lets later references in the same parcel resolve to
        // this instance.
        identityMap.put(identity, intro);
        return intro;
    }

    public static void write(OlaSharePassIntro intro, Parcel parcel, int flags, IdentityCollection identityMap) {
        // Instances already seen in this parcel (key not -1) are written as the identity alone.
        int identity = identityMap.getKey(intro);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(intro));
        parcel.writeString(intro.ctaText);
        parcel.writeString(intro.text1);
        parcel.writeString(intro.text2);
        parcel.writeString(intro.header);
        parcel.writeString(intro.mDiscountText);
        parcel.writeString(intro.subHeader);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write, mirroring createFromParcel.
        write(this.intro, parcel, flags, new IdentityCollection());
    }

    public OlaSharePassIntro getParcel() {
        return this.intro;
    }
}
