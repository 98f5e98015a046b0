/*
 * Converts a PaymentStatusResponse.PaymentStatus to and from an Android Parcel. write emits an
 * identity key, then eight strings and a nested PaymentResponse, which is handed to
 * PaymentResponse$$Parcelable with the same IdentityCollection. read consumes the same sequence
 * and rebuilds the nested object through the matching read. The public static methods let
 * PaymentStatusResponse's wrapper embed this object in its own parcel, while writeToParcel and
 * CREATOR handle it on its own with a fresh collection.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.payment.model.PaymentResponse$$Parcelable;

public class PaymentStatusResponse$PaymentStatus$$Parcelable
    implements Parcelable, ParcelWrapper<PaymentStatusResponse.PaymentStatus>
{

  private PaymentStatusResponse.PaymentStatus paymentStatus;
  public static final Parcelable.Creator<PaymentStatusResponse$PaymentStatus$$Parcelable> CREATOR = new Creator<PaymentStatusResponse$PaymentStatus$$Parcelable>() {


    @Override
    public PaymentStatusResponse$PaymentStatus$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts a new IdentityCollection, so keys do not carry over between
      // parcels.
      return new PaymentStatusResponse$PaymentStatus$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PaymentStatusResponse$PaymentStatus$$Parcelable[] newArray(int size) {
      return new PaymentStatusResponse$PaymentStatus$$Parcelable[size];
    }
  };

  public PaymentStatusResponse$PaymentStatus$$Parcelable(PaymentStatusResponse.PaymentStatus status) {
    paymentStatus = status;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(paymentStatus, parcel, flags, new IdentityCollection());
  }

  /**
   * A known instance is written as its key alone. A new one gets a key from put, followed by its
   * fields.
   */
  public static void write(PaymentStatusResponse.PaymentStatus status, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(status);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(status));
      parcel.writeString(status.subscriptionHeader);
      parcel.writeString(status.transactionStatus);
      parcel.writeString(status.subscriptionText);
      // paymentsResponse sits fourth in the sequence, between subscriptionText and text, and read
      // takes it at the same position. Sharing the collection lets objects already written be
      // referenced by key.
      PaymentResponse$$Parcelable.write(status.paymentsResponse, parcel, flags, identityCollection);
      parcel.writeString(status.text);
      parcel.writeString(status.tncLink);
      parcel.writeString(status.message);
      parcel.writeString(status.benefitsLink);
      parcel.writeString(status.logoUrl);
    }
  }

  /**
   * A known key returns the earlier instance, and a key still reserved by an unfinished read
   * throws ParcelerRuntimeException. Otherwise a PaymentStatus is created directly, since the
   * nested class is static.
   */
  public static PaymentStatusResponse.PaymentStatus read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PaymentStatusResponse.PaymentStatus) identityCollection.get(identity);
    }
    // reserve a slot first so that self references are detected while reading
    int reservation = identityCollection.reserve();
    PaymentStatusResponse.PaymentStatus status = new PaymentStatusResponse.PaymentStatus();
    identityCollection.put(reservation, status);
    status.subscriptionHeader = parcel.readString();
    status.transactionStatus = parcel.readString();
    status.subscriptionText = parcel.readString();
    status.paymentsResponse = PaymentResponse$$Parcelable.read(parcel, identityCollection);
    status.text = parcel.readString();
    status.tncLink = parcel.readString();
    status.message = parcel.readString();
    status.benefitsLink = parcel.readString();
    status.logoUrl = parcel.readString();
    // Stores the completed status under the key read from the parcel for any later reference in
    // the same read.
    identityCollection.put(identity, status);
    return status;
  }

  @Override
  public PaymentStatusResponse.PaymentStatus getParcel() {
    return paymentStatus;
  }
}
