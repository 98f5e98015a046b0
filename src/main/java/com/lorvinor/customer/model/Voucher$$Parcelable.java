/*
 * Writes a Voucher into an Android Parcel as an identity int and four strings, and reads it back
 * in that same order. writeToParcel and CREATOR each start a fresh IdentityCollection. The static
 * write and read accept one from a caller, so a Voucher reached twice in one pass is written only
 * once.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Voucher$$Parcelable
    implements Parcelable, ParcelWrapper<Voucher>
{

    private Voucher voucher;

    public Voucher$$Parcelable(Voucher value) {
        voucher = value;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(voucher, parcel, flags, new IdentityCollection());
    }

    /**
     * Order in the parcel: identity, statusText, deeplink, title, status. Read must use the same
     * order, since the strings carry no names.
     */
    public static void write(Voucher voucher, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(voucher);
        // For a Voucher already seen in this identityMap, only its identity int is written.
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(voucher));
            parcel .writeString(voucher .statusText);
            parcel .writeString(voucher .deeplink);
            parcel .writeString(voucher .title);
            parcel .writeString(voucher .status);
        }
    }

    @Override
    public Voucher getParcel() {
        return voucher;
    }

    public static final Parcelable.Creator<Voucher$$Parcelable> CREATOR = new Parcelable.Creator<Voucher$$Parcelable>() {


        @Override
        public Voucher$$Parcelable createFromParcel(Parcel parcel) {
            return new Voucher$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Voucher$$Parcelable[] newArray(int size) {
            return new Voucher$$Parcelable[size] ;
        }
    }
    ;

    /**
     * A known identity returns the stored Voucher and a reserved one throws
     * ParcelerRuntimeException. A new identity builds a Voucher from the next four strings.
     */
    public static Voucher read(Parcel parcel, IdentityCollection identityMap) {
        Voucher voucher;
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((Voucher) identityMap .get(identity));
            }
        } else {
            int key = identityMap .reserve();
            voucher = new Voucher();
            // The Voucher is registered under a reserved key before its fields are read.
            identityMap .put(key, voucher);
            String statusText = parcel .readString();
            voucher .statusText = statusText;
            String deeplink = parcel .readString();
            voucher .deeplink = deeplink;
            String title = parcel .readString();
            voucher .title = title;
            String status = parcel .readString();
            voucher .status = status;
            // It is also stored under the identity read from the parcel, so later references to
            // that int resolve to this object.
            identityMap .put(identity, voucher);
        }
        return voucher;
    }

}
