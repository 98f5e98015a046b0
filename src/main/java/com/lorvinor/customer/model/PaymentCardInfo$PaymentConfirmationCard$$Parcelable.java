/*
 * Writes and reads a PaymentConfirmationCard's four strings to and from an Android Parcel, using
 * an id followed by the fields. PaymentCardInfo's wrapper calls this class's static write and read
 * for its nested card, passing its own IdentityCollection. Standalone use through writeToParcel or
 * CREATOR starts a new collection instead. The order note, cta, header, message must match in
 * write and read.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.PaymentCardInfo.PaymentConfirmationCard;

import org.parceler.ParcelerRuntimeException;

public class PaymentCardInfo$PaymentConfirmationCard$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PaymentConfirmationCard> {
    private PaymentConfirmationCard paymentConfirmationCard;

    public PaymentCardInfo$PaymentConfirmationCard$$Parcelable(PaymentConfirmationCard paymentConfirmationCard$$0) {
        this.paymentConfirmationCard = paymentConfirmationCard$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(this.paymentConfirmationCard, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * A card already in identity$$0 is written as its id only, since getKey gives -1 otherwise. A
     * new card gets an id from put, followed by its strings.
     */
    public static void write(PaymentConfirmationCard paymentConfirmationCard$$1, Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identity$$0) {
        int identity$$1 = identity$$0.getKey(paymentConfirmationCard$$1);
        if (identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
            return;
        }
        parcel$$1.writeInt(identity$$0.put(paymentConfirmationCard$$1));
        parcel$$1.writeString(paymentConfirmationCard$$1.note);
        parcel$$1.writeString(paymentConfirmationCard$$1.cta);
        parcel$$1.writeString(paymentConfirmationCard$$1.header);
        parcel$$1.writeString(paymentConfirmationCard$$1.message);
    }

    public PaymentConfirmationCard getParcel() {
        return this.paymentConfirmationCard;
    }

    /**
     * Mirrors write. A known, finished id returns the earlier card, and a reserved one raises
     * ParcelerRuntimeException. Otherwise a new card is filled from the next four strings.
     */
    public static PaymentConfirmationCard read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$3) {
        int identity$$2 = parcel$$2.readInt();
        if (identity$$3.containsKey(identity$$2)) {
            if (!identity$$3.isReserved(identity$$2)) {
                return (PaymentConfirmationCard) identity$$3.get(identity$$2);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // reserve an identity slot before reading fields
        int reservation = identity$$3.reserve();
        // Built through the no-arg constructor with fields assigned directly, so the model class
        // must keep that constructor and public fields.
        PaymentConfirmationCard paymentConfirmationCard$$4 = new PaymentConfirmationCard();
        identity$$3.put(reservation, paymentConfirmationCard$$4);
        paymentConfirmationCard$$4.note = parcel$$2.readString();
        paymentConfirmationCard$$4.cta = parcel$$2.readString();
        paymentConfirmationCard$$4.header = parcel$$2.readString();
        paymentConfirmationCard$$4.message = parcel$$2.readString();
        // Storing the card under the id from the parcel lets a later bare id in the same read
        // resolve to this card.
        identity$$3.put(identity$$2, paymentConfirmationCard$$4);
        return paymentConfirmationCard$$4;
    }

    /**
     * 0 declares that no file descriptors are in the contents.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Each call gets a new IdentityCollection, so ids never carry over between parcels.
     */
    public static final Creator<PaymentCardInfo$PaymentConfirmationCard$$Parcelable> CREATOR = new Creator<PaymentCardInfo$PaymentConfirmationCard$$Parcelable>() {
        public PaymentCardInfo$PaymentConfirmationCard$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Expects an id-prefixed card exactly as writeToParcel produced it. Input from any
            // other layout misaligns every string.
            return new PaymentCardInfo$PaymentConfirmationCard$$Parcelable(PaymentCardInfo$PaymentConfirmationCard$$Parcelable.read(parcel$$3, new org.parceler.IdentityCollection()));
        }

        public PaymentCardInfo$PaymentConfirmationCard$$Parcelable[] newArray(int size) {
            return new PaymentCardInfo$PaymentConfirmationCard$$Parcelable[size];
        }
    };
}
