/*
 * Serializes a NotifyPassPurchase to an Android Parcel and back with Parceler. The record is an
 * identity int, then autoRenewText, the referral strip, header, pass details, text and subHeader.
 * read consumes exactly that order. The nested writers and readers share one IdentityCollection
 * per parcel, so a repeated object is written once and restored as a shared instance.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NotifyPassPurchase$$Parcelable
    implements Parcelable, ParcelWrapper<com.lorvinor.customer.share.models.NotifyPassPurchase>
{

    private com.lorvinor.customer.share.models.NotifyPassPurchase notifyPassPurchase$$0;

    public final static Creator<NotifyPassPurchase$$Parcelable> CREATOR = new Creator<NotifyPassPurchase$$Parcelable>() {


        @Override
        public NotifyPassPurchase$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            // Starts an empty identity context for this parcel, matching the fresh one that
            // writeToParcel uses.
            return new NotifyPassPurchase$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public NotifyPassPurchase$$Parcelable[] newArray(int size) {
            return new NotifyPassPurchase$$Parcelable[size] ;
        }

    };

    public NotifyPassPurchase$$Parcelable(com.lorvinor.customer.share.models.NotifyPassPurchase notifyPassPurchase$$2) {
        notifyPassPurchase$$0 = notifyPassPurchase$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$1, int flags) {
        write(notifyPassPurchase$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(com.lorvinor.customer.share.models.NotifyPassPurchase notifyPassPurchase$$3, android.os.Parcel parcel$$2, int flags, IdentityCollection parcelContext$$4) {
        int identity;
        identity = parcelContext$$4.getKey(notifyPassPurchase$$3);
        // Not -1, so this purchase was already written into this parcel and only its id is
        // written.
        if (identity != - 1) {
            parcel$$2.writeInt(identity);
        } else {
            identity = parcelContext$$4.put(notifyPassPurchase$$3);
            parcel$$2.writeInt(identity);
            parcel$$2.writeString(notifyPassPurchase$$3.autoRenewText);
            // The referral strip and the pass details go through their own writers with the same
            // identity context, so nested objects shared in this parcel are written once.
            ReferralStripModal$$Parcelable.write(notifyPassPurchase$$3.mReferralStripModal, parcel$$2, flags, parcelContext$$4);
            parcel$$2.writeString(notifyPassPurchase$$3.header);
            PassModel$$Parcelable.write(notifyPassPurchase$$3.passDetails, parcel$$2, flags, parcelContext$$4);
            parcel$$2.writeString(notifyPassPurchase$$3.text);
            parcel$$2.writeString(notifyPassPurchase$$3.subHeader);
        }
    }

    public static com.lorvinor.customer.share.models.NotifyPassPurchase read(android.os.Parcel parcel$$5, IdentityCollection parcelContext$$6) {
        int identity$$0;
        identity$$0 = parcel$$5.readInt();
        com.lorvinor.customer.share.models.NotifyPassPurchase notifyPassPurchase$$4;
        if (parcelContext$$6.containsKey(identity$$0)) {
            if (parcelContext$$6.isReserved(identity$$0)) {
                // An id that is still reserved means the purchase is reachable from its own nested
                // fields during the read, which stops deserialization.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            notifyPassPurchase$$4 = ((com.lorvinor.customer.share.models.NotifyPassPurchase) parcelContext$$6.get(identity$$0));
        } else {
            // The instance is registered under a reserved id while its fields are read
            int reservation$$0 = parcelContext$$6.reserve();
            notifyPassPurchase$$4 = new com.lorvinor.customer.share.models.NotifyPassPurchase();
            parcelContext$$6.put(reservation$$0, notifyPassPurchase$$4);
            notifyPassPurchase$$4.autoRenewText = parcel$$5.readString();
            notifyPassPurchase$$4.mReferralStripModal = ReferralStripModal$$Parcelable.read(parcel$$5, parcelContext$$6);
            notifyPassPurchase$$4.header = parcel$$5.readString();
            // PassModel is read at the same position it was written, between header and text.
            notifyPassPurchase$$4.passDetails = PassModel$$Parcelable.read(parcel$$5, parcelContext$$6);
            notifyPassPurchase$$4.text = parcel$$5.readString();
            notifyPassPurchase$$4.subHeader = parcel$$5.readString();
            // Registered under the parcel's id after every field is read, so later references to
            // that id get this object.
            parcelContext$$6.put(identity$$0, notifyPassPurchase$$4);
        }
        return notifyPassPurchase$$4;
    }

    @Override
    public com.lorvinor.customer.share.models.NotifyPassPurchase getParcel() {
        return notifyPassPurchase$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
