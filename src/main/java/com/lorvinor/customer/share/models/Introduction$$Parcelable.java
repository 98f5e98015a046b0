/*
 * Serializes an Introduction to an Android Parcel and back with Parceler. One IdentityCollection
 * is shared across the nested TitleDescObj entries of a single parcel. The record is an identity
 * int, then ctaText, the screens list and ctaLink, and read consumes them in the same order. A
 * repeated instance writes only its id and reads back as the same object.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Introduction$$Parcelable
    implements Parcelable, ParcelWrapper<com.lorvinor.customer.share.models.Introduction>
{

    private com.lorvinor.customer.share.models.Introduction introduction$$0;

    public final static Creator<Introduction$$Parcelable> CREATOR = new Creator<Introduction$$Parcelable>() {


        @Override
        public Introduction$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            return new Introduction$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public Introduction$$Parcelable[] newArray(int size) {
            return new Introduction$$Parcelable[size] ;
        }

    };

    public Introduction$$Parcelable(com.lorvinor.customer.share.models.Introduction introduction$$2) {
        introduction$$0 = introduction$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$1, int flags) {
        write(introduction$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(com.lorvinor.customer.share.models.Introduction introduction$$3, android.os.Parcel parcel$$2, int flags, IdentityCollection parcelContext$$4) {
        int identity;
        identity = parcelContext$$4.getKey(introduction$$3);
        // getKey returns -1 when this instance is not yet written in this parcel; any other key
        // writes just the id.
        if (identity != - 1) {
            parcel$$2.writeInt(identity);
        } else {
            identity = parcelContext$$4.put(introduction$$3);
            parcel$$2.writeInt(identity);
            parcel$$2.writeString(introduction$$3.ctaText);
            // A null list is encoded as length -1, distinct from an empty list of length 0.
            if (introduction$$3.screens == null) {
                parcel$$2.writeInt(- 1);
            } else {
                // Example: three screens write 3 and then three TitleDescObj records, each through
                // the shared identity context.
                parcel$$2.writeInt(introduction$$3.screens.size());
                for (com.lorvinor.customer.share.models.TitleDescObj TitleDescObj$$iter : introduction$$3.screens) {
                    TitleDescObj$$Parcelable.write(TitleDescObj$$iter, parcel$$2, flags, parcelContext$$4);
                }
            }
            parcel$$2.writeString(introduction$$3.ctaLink);
        }
    }

    public static com.lorvinor.customer.share.models.Introduction read(android.os.Parcel parcel$$5, IdentityCollection parcelContext$$6) {
        int identity$$0;
        identity$$0 = parcel$$5.readInt();
        com.lorvinor.customer.share.models.Introduction introduction$$4;
        if (parcelContext$$6.containsKey(identity$$0)) {
            // A reserved id here means this Introduction is being rebuilt and one of its own
            // entries refers back to it, which aborts the read.
            if (parcelContext$$6.isReserved(identity$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            introduction$$4 = ((com.lorvinor.customer.share.models.Introduction) parcelContext$$6.get(identity$$0));
        } else {
            // The instance is registered under a reserved id while its fields are read
            int reservation$$0 = parcelContext$$6.reserve();
            introduction$$4 = new com.lorvinor.customer.share.models.Introduction();
            parcelContext$$6.put(reservation$$0, introduction$$4);
            introduction$$4.ctaText = parcel$$5.readString();
            java.util.ArrayList<com.lorvinor.customer.share.models.TitleDescObj> arrayList$$0 = null;
            int int$$0 = parcel$$5.readInt();
            // Any negative length restores null and zero gives an empty list, so null and empty
            // lists keep their difference across the round trip.
            if (int$$0 < 0) {
                arrayList$$0 = null;
            } else {
                // The list is presized to the stored count and filled in parcel order.
                arrayList$$0 = new java.util.ArrayList<com.lorvinor.customer.share.models.TitleDescObj>(int$$0);
                for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
                    arrayList$$0.add(TitleDescObj$$Parcelable.read(parcel$$5, parcelContext$$6));
                }
            }
            introduction$$4.screens = arrayList$$0;
            introduction$$4.ctaLink = parcel$$5.readString();
            // Registered under the parcel's id only after all fields are read, so back-references
            // made later in the parcel get the finished object.
            parcelContext$$6.put(identity$$0, introduction$$4);
        }
        return introduction$$4;
    }

    @Override
    public com.lorvinor.customer.share.models.Introduction getParcel() {
        return introduction$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
