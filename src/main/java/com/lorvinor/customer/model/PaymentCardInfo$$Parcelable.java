/*
 * Converts a PaymentCardInfo to and from an Android Parcel for Parceler and Android's Parcelable
 * machinery. writeToParcel and CREATOR each start an IdentityCollection and call the static write
 * or read. Those methods handle the scalar fields directly and pass the nested confirmation card
 * and dialog data to those classes' static write and read, using the same collection. Every object
 * is preceded by an int id, so an instance met again within one parcel is written as its id alone
 * and read back as the same object. read must consume values in exactly the order write produced
 * them.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;

import yoda.payment.model.DialogData$$Parcelable;

public class PaymentCardInfo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PaymentCardInfo> {
    /**
     * The wrapped model. The constructor sets it, writeToParcel serializes it, and getParcel
     * returns it unchanged.
     */
    private PaymentCardInfo paymentCardInfo;

    public PaymentCardInfo$$Parcelable(PaymentCardInfo paymentCardInfo$$0) {
        this.paymentCardInfo = paymentCardInfo$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Each top-level write gets a new IdentityCollection, so nothing is shared between separate writeToParcel
        // calls.
        write(this.paymentCardInfo, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * Writes the id, then the fields in a fixed order that read mirrors one for one. Inserting,
     * removing or reordering a line here without the same change in read shifts every later value.
     */
    public static void write(PaymentCardInfo paymentCardInfo$$1, Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identity$$0) {
        int identity$$1 = identity$$0.getKey(paymentCardInfo$$1);
        // getKey gives -1 for an instance this collection has not seen. Any other value means the
        // object was already written, so only its id goes out and read returns the earlier
        // instance.
        if (identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
            return;
        }
        parcel$$1.writeInt(identity$$0.put(paymentCardInfo$$1));
        parcel$$1.writeString(paymentCardInfo$$1.cancellationDisclaimer);
        parcel$$1.writeString(paymentCardInfo$$1.upfrontFare);
        parcel$$1.writeString(paymentCardInfo$$1.instrumentType);
        parcel$$1.writeString(paymentCardInfo$$1.amount);
        parcel$$1.writeLong(paymentCardInfo$$1.collectExpiry);
        parcel$$1.writeString(paymentCardInfo$$1.paymentMode);
        parcel$$1.writeString(paymentCardInfo$$1.instrumentId);
        // Booleans travel as ints, true as 1 and false as 0, matching read's test for exactly 1.
        parcel$$1.writeInt(paymentCardInfo$$1.dropLocationChanged ? 1 : 0);
        parcel$$1.writeString(paymentCardInfo$$1.upfrontDisclaimer);
        parcel$$1.writeString(paymentCardInfo$$1.hashId);
        parcel$$1.writeString(paymentCardInfo$$1.estimatedCash);
        // The nested card shares identity$$0, so a card object that appears twice in this parcel
        // is written once and then as a bare id.
        PaymentCardInfo$PaymentConfirmationCard$$Parcelable.write(paymentCardInfo$$1.paymentConfirmationCard, parcel$$1, flags$$0, identity$$0);
        parcel$$1.writeString(paymentCardInfo$$1.cta);
        parcel$$1.writeString(paymentCardInfo$$1.walletBalance);
        parcel$$1.writeString(paymentCardInfo$$1.infoUrl);
        parcel$$1.writeInt(paymentCardInfo$$1.paymentAllowed ? 1 : 0);
        parcel$$1.writeString(paymentCardInfo$$1.paymentModeText);
        DialogData$$Parcelable.write(paymentCardInfo$$1.dialogData, parcel$$1, flags$$0, identity$$0);
        parcel$$1.writeString(paymentCardInfo$$1.balanceSource);
        // The breakup list goes through Java serialization rather than Parceler, so the list and
        // its elements must be Serializable for this write to succeed.
        parcel$$1.writeSerializable(paymentCardInfo$$1.paymentBreakup);
        parcel$$1.writeInt(paymentCardInfo$$1.isPrePayment ? 1 : 0);
        parcel$$1.writeString(paymentCardInfo$$1.brand);
        parcel$$1.writeString(paymentCardInfo$$1.paymentStatus);
        parcel$$1.writeString(paymentCardInfo$$1.upfrontText);
    }

    public PaymentCardInfo getParcel() {
        return this.paymentCardInfo;
    }

    public static PaymentCardInfo read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$3) {
        boolean isPrePayment;
        boolean dropLocationChanged;
        boolean paymentAllowed;
        int identity$$2 = parcel$$2.readInt();
        // A known id that is still only reserved has a slot but no finished object. That case is
        // treated as an instance loop and raises ParcelerRuntimeException rather than returning a
        // half-built value.
        if (identity$$3.containsKey(identity$$2)) {
            if (!identity$$3.isReserved(identity$$2)) {
                return (PaymentCardInfo) identity$$3.get(identity$$2);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // reserve an identity slot before reading nested objects
        int reservation = identity$$3.reserve();
        // The empty instance goes into the reserved slot at once, so a lookup of that slot during
        // the nested reads finds an object rather than a reservation.
        PaymentCardInfo paymentCardInfo$$4 = new PaymentCardInfo();
        identity$$3.put(reservation, paymentCardInfo$$4);
        paymentCardInfo$$4.cancellationDisclaimer = parcel$$2.readString();
        paymentCardInfo$$4.upfrontFare = parcel$$2.readString();
        paymentCardInfo$$4.instrumentType = parcel$$2.readString();
        paymentCardInfo$$4.amount = parcel$$2.readString();
        paymentCardInfo$$4.collectExpiry = parcel$$2.readLong();
        paymentCardInfo$$4.paymentMode = parcel$$2.readString();
        paymentCardInfo$$4.instrumentId = parcel$$2.readString();
        // Only exactly 1 gives true; 0 or any other int gives false. For example, write stores
        // true as 1, and that 1 read here yields true.
        if (parcel$$2.readInt() == 1) {
            dropLocationChanged = true;
        } else {
            dropLocationChanged = false;
        }
        paymentCardInfo$$4.dropLocationChanged = dropLocationChanged;
        paymentCardInfo$$4.upfrontDisclaimer = parcel$$2.readString();
        paymentCardInfo$$4.hashId = parcel$$2.readString();
        paymentCardInfo$$4.estimatedCash = parcel$$2.readString();
        paymentCardInfo$$4.paymentConfirmationCard = PaymentCardInfo$PaymentConfirmationCard$$Parcelable.read(parcel$$2, identity$$3);
        paymentCardInfo$$4.cta = parcel$$2.readString();
        paymentCardInfo$$4.walletBalance = parcel$$2.readString();
        paymentCardInfo$$4.infoUrl = parcel$$2.readString();
        if (parcel$$2.readInt() == 1) {
            paymentAllowed = true;
        } else {
            paymentAllowed = false;
        }
        paymentCardInfo$$4.paymentAllowed = paymentAllowed;
        paymentCardInfo$$4.paymentModeText = parcel$$2.readString();
        paymentCardInfo$$4.dialogData = DialogData$$Parcelable.read(parcel$$2, identity$$3);
        paymentCardInfo$$4.balanceSource = parcel$$2.readString();
        // readSerializable returns Object. The raw ArrayList cast fails with ClassCastException if
        // the stream held another type, and element types are not checked here.
        paymentCardInfo$$4.paymentBreakup = (ArrayList) parcel$$2.readSerializable();
        if (parcel$$2.readInt() == 1) {
            isPrePayment = true;
        } else {
            isPrePayment = false;
        }
        paymentCardInfo$$4.isPrePayment = isPrePayment;
        paymentCardInfo$$4.brand = parcel$$2.readString();
        paymentCardInfo$$4.paymentStatus = parcel$$2.readString();
        paymentCardInfo$$4.upfrontText = parcel$$2.readString();
        // The finished object is also stored under the id read from the parcel, so later
        // occurrences of that id in the same read return this instance.
        identity$$3.put(identity$$2, paymentCardInfo$$4);
        return paymentCardInfo$$4;
    }

    /**
     * 0 declares that the parcelled contents carry no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this exact public static name when unparcelling. Each call starts with a
     * new IdentityCollection.
     */
    public static final Creator<PaymentCardInfo$$Parcelable> CREATOR = new Creator<PaymentCardInfo$$Parcelable>() {
        // Reverses writeToParcel: read consumes the id and fields, and the result is wrapped
        // again.
        public PaymentCardInfo$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new PaymentCardInfo$$Parcelable(PaymentCardInfo$$Parcelable.read(parcel$$3, new org.parceler.IdentityCollection()));
        }

        public PaymentCardInfo$$Parcelable[] newArray(int size) {
            return new PaymentCardInfo$$Parcelable[size];
        }
    };
}
