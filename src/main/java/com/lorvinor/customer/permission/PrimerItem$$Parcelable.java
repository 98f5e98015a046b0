/*
 * Writes a PrimerItem into an Android Parcel and reads it back for Parceler, so that Parcels.wrap
 * and Parcels.unwrap can carry it in a Bundle. write and read must follow exactly the same field
 * order: identity key, bullet count and strings, image id, card count and entries, then subTitle,
 * imageUrl, title and goToSettingsText. An IdentityCollection shared within one write or read pass
 * lets an instance already seen be sent as just its key.
 */
package com.lorvinor.customer.permission;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one PrimerItem; writeToParcel and CREATOR each start a fresh IdentityCollection, so shared
 * references are tracked only within one pass.
 */
public class PrimerItem$$Parcelable
        implements Parcelable, ParcelWrapper<com.lorvinor.customer.permission.PrimerItem> {

    private com.lorvinor.customer.permission.PrimerItem primerItem;

    public PrimerItem$$Parcelable(com.lorvinor.customer.permission.PrimerItem item) {
        primerItem = item;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(primerItem, parcel, flags, new IdentityCollection());
    }

    /**
     * A null list is written as count -1 so that read can restore null rather than an empty list.
     * Example: cardImages [5, null] writes 2, then 1 and 5, then -1.
     */
    public static void write(com.lorvinor.customer.permission.PrimerItem item, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A key other than -1 means this instance was already written in this pass, so only its
        // key goes out and the fields are skipped.
        int identity = identityCollection.getKey(item);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key returned by put is written before the fields, so read can register the
            // instance under the same key.
            parcel.writeInt(identityCollection.put(item));
            // The count precedes the strings, so read knows how many readString calls to make.
            if (item.bulletMsgs == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(item.bulletMsgs.size());
                for (java.lang.String bulletMsg : item.bulletMsgs) {
                    parcel.writeString(bulletMsg);
                }
            }
            parcel.writeInt(item.image);
            // Each Integer carries its own marker, 1 before a value or -1 for null, because a
            // plain int slot cannot hold null.
            if (item.cardImages == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(item.cardImages.size());
                for (java.lang.Integer cardImage : item.cardImages) {
                    if (cardImage == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeInt(cardImage);
                    }
                }
            }
            // The strings go in this fixed order, and read must consume them in the same order, or
            // the fields would be swapped.
            parcel.writeString(item.subTitle);
            parcel.writeString(item.imageUrl);
            parcel.writeString(item.title);
            parcel.writeString(item.goToSettingsText);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.lorvinor.customer.permission.PrimerItem getParcel() {
        return primerItem;
    }

    public static final Parcelable.Creator<com.lorvinor.customer.permission.PrimerItem$$Parcelable> CREATOR = new Parcelable.Creator<com.lorvinor.customer.permission.PrimerItem$$Parcelable>() {
        @Override
        public com.lorvinor.customer.permission.PrimerItem$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new com.lorvinor.customer.permission.PrimerItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.lorvinor.customer.permission.PrimerItem$$Parcelable[] newArray(int size) {
            return new com.lorvinor.customer.permission.PrimerItem$$Parcelable[size];
        }
    };

    /**
     * A key already in the collection returns the shared instance without reading any fields; a
     * key still marked reserved means an instance loop and throws.
     */
    public static com.lorvinor.customer.permission.PrimerItem read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.lorvinor.customer.permission.PrimerItem) identityCollection.get(identity);
        }
        // The new instance is registered under a reservation before its fields are read, so a
        // nested reference to it can be resolved during the read.
        int reservation = identityCollection.reserve();
        com.lorvinor.customer.permission.PrimerItem item = new com.lorvinor.customer.permission.PrimerItem();
        identityCollection.put(reservation, item);
        java.util.ArrayList<java.lang.String> bulletMsgs = null;
        int bulletCount = parcel.readInt();
        // A negative count restores null, matching the -1 that write emits for a null list.
        if (bulletCount < 0) {
            bulletMsgs = null;
        } else {
            bulletMsgs = new java.util.ArrayList<java.lang.String>(bulletCount);
            int i = 0;
            for (; i < bulletCount; i++) {
                java.lang.String bulletMsg;
                bulletMsg = parcel.readString();
                bulletMsgs.add(bulletMsg);
            }
        }
        item.bulletMsgs = bulletMsgs;
        int image = parcel.readInt();
        item.image = image;
        java.util.ArrayList<java.lang.Integer> cardImages = null;
        int cardCount = parcel.readInt();
        if (cardCount < 0) {
            cardImages = null;
        } else {
            cardImages = new java.util.ArrayList<java.lang.Integer>(cardCount);
            int i = 0;
            for (; i < cardCount; i++) {
                java.lang.Integer cardImage;
                // A negative marker restores null; otherwise the next int is the value.
                int nullMarker = parcel.readInt();
                if (nullMarker < 0) {
                    cardImage = null;
                } else {
                    cardImage = parcel.readInt();
                }
                cardImages.add(cardImage);
            }
        }
        item.cardImages = cardImages;
        java.lang.String subTitle;
        subTitle = parcel.readString();
        item.subTitle = subTitle;
        java.lang.String imageUrl;
        imageUrl = parcel.readString();
        item.imageUrl = imageUrl;
        java.lang.String title;
        title = parcel.readString();
        item.title = title;
        java.lang.String goToSettingsText;
        goToSettingsText = parcel.readString();
        item.goToSettingsText = goToSettingsText;
        // Maps the writer's key to this instance so later back-references in the same pass return
        // it.
        identityCollection.put(identity, item);
        return item;
    }

}
