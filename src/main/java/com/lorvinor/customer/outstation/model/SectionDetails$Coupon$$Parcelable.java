/*
 * Parcels the three strings of a SectionDetails.Coupon. Its static read and write let
 * SectionDetails$$Parcelable embed a coupon inline in its own parcel, sharing one
 * IdentityCollection. The layout is an identity number, then fareSubText, fareText and fareValue
 * in that order. A coupon already written in the same pass becomes just its identity.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.outstation.model.SectionDetails.Coupon;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class SectionDetails$Coupon$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<Coupon> {
    public static final SectionDetails$Coupon$$Parcelable.Creator<SectionDetails$Coupon$$Parcelable> CREATOR = new Creator<SectionDetails$Coupon$$Parcelable>() {
        public SectionDetails$Coupon$$Parcelable createFromParcel(Parcel parcel) {
            return new SectionDetails$Coupon$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SectionDetails$Coupon$$Parcelable[] newArray(int size) {
            return new SectionDetails$Coupon$$Parcelable[size];
        }
    };
    private Coupon wrapped;

    public SectionDetails$Coupon$$Parcelable(Coupon visiting) {
        wrapped = visiting;
    }

    /**
     * If identityMap.isReserved accepts a known identity, reading throws; otherwise the earlier instance is
     * returned.
     */
    public static Coupon read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Coupon) identityMap.get(identity);
        }
        // Reserving a slot first and re-registering under the parcel's identity at the end keeps
        // the isReserved check above meaningful while this coupon is still empty.
        int reservedIdentity = identityMap.reserve();
        Coupon coupon = new Coupon();
        identityMap.put(reservedIdentity, coupon);
        // The order must match write below; because all three fields are strings, swapping two
        // readString calls would silently swap their texts.
        coupon.fareSubText = parcel.readString();
        coupon.fareText = parcel.readString();
        coupon.fareValue = parcel.readString();
        identityMap.put(identity, coupon);
        return coupon;
    }

    public static void write(Coupon coupon, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(coupon);
        // -1 is treated as "not written yet"; otherwise only the earlier identity goes out, and
        // read will return the same Coupon object.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(coupon));
        parcel.writeString(coupon.fareSubText);
        parcel.writeString(coupon.fareText);
        parcel.writeString(coupon.fareValue);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public Coupon getParcel() {
        return wrapped;
    }
}
