/*
 * Converts a PaymentStatusResponse and its nested objects to and from an Android Parcel. write
 * emits an identity key and the fields in a fixed order. The nested PaymentStatusInfo and
 * PaymentStatus go through their own wrappers' static write and read with the same
 * IdentityCollection, so identity keys are shared across the whole tree. paymentStatusSheet
 * instead uses Parcel's own writeParcelable and readParcelable. read must consume exactly the
 * sequence that write produces.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaymentStatusResponse$$Parcelable
    implements Parcelable, ParcelWrapper<PaymentStatusResponse>
{

  private PaymentStatusResponse paymentStatusResponse;
  public static final Parcelable.Creator<PaymentStatusResponse$$Parcelable> CREATOR = new Creator<PaymentStatusResponse$$Parcelable>() {


    @Override
    public PaymentStatusResponse$$Parcelable createFromParcel(Parcel parcel) {
      return new PaymentStatusResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PaymentStatusResponse$$Parcelable[] newArray(int size) {
      return new PaymentStatusResponse$$Parcelable[size];
    }
  };

  public PaymentStatusResponse$$Parcelable(PaymentStatusResponse response) {
    paymentStatusResponse = response;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(paymentStatusResponse, parcel, flags, new IdentityCollection());
  }

  /**
   * An instance already in the collection is written as its key alone. Otherwise put assigns its
   * key, which is written ahead of the fields.
   */
  public static void write(PaymentStatusResponse response, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(response);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(response));
      // The wire order starts with reason and ends with status, unlike the declaration order in
      // PaymentStatusResponse, and read follows this order.
      parcel.writeString(response.reason);
      // The nested info is written inline into this parcel under its own identity key, using this
      // call's collection.
      PaymentStatusInfo$$Parcelable.write(response.paymentStatusInfo, parcel, flags, identityCollection);
      // writeParcelable needs PaymentStatusSheet to implement Parcelable, and it records the class
      // so readParcelable can find the matching CREATOR.
      parcel.writeParcelable(response.paymentStatusSheet, flags);
      parcel.writeString(response.requestType);
      parcel.writeString(response.name);
      parcel.writeString(response.header);
      parcel.writeString(response.text);
      parcel.writeString(response.message);
      PaymentStatusResponse$PaymentStatus$$Parcelable.write(response.paymentStatus, parcel, flags, identityCollection);
      parcel.writeString(response.status);
    }
  }

  /**
   * A key seen earlier returns the existing instance, or throws ParcelerRuntimeException if that
   * key is still reserved. Otherwise a new response is built, its nested objects are read with the
   * same collection, and the result is stored under the key read from the parcel.
   */
  public static PaymentStatusResponse read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PaymentStatusResponse) identityCollection.get(identity);
    }
    // reserve a slot first so that self references are detected while reading
    int reservation = identityCollection.reserve();
    PaymentStatusResponse response = new PaymentStatusResponse();
    identityCollection.put(reservation, response);
    response.reason = parcel.readString();
    response.paymentStatusInfo = PaymentStatusInfo$$Parcelable.read(parcel, identityCollection);
    // The class loader of this wrapper resolves the sheet's class name that writeParcelable
    // recorded.
    response.paymentStatusSheet = (PaymentStatusSheet) parcel.readParcelable(PaymentStatusResponse$$Parcelable.class.getClassLoader());
    response.requestType = parcel.readString();
    response.name = parcel.readString();
    response.header = parcel.readString();
    response.text = parcel.readString();
    response.message = parcel.readString();
    // This must come after the message string and before status, at the same position as in write.
    response.paymentStatus = PaymentStatusResponse$PaymentStatus$$Parcelable.read(parcel, identityCollection);
    response.status = parcel.readString();
    identityCollection.put(identity, response);
    return response;
  }

  @Override
  public PaymentStatusResponse getParcel() {
    return paymentStatusResponse;
  }
}
