/*
 * Converts a PaymentPayload to and from an Android Parcel by wrapping it in a Parcelable.
 * writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and hand off to
 * the public static write and read, which can also be called with an existing collection when a
 * payload is embedded in a larger parcel. write emits an identity key and then every field in a
 * fixed sequence, and read consumes the key and the fields in that same sequence, so the two
 * methods must always be changed together. Booleans travel as ints, the two polling values as
 * longs, and everything else as strings.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaymentPayload$$Parcelable
    implements Parcelable, ParcelWrapper<PaymentPayload>
{

  /**
   * Set by the constructor, serialized by writeToParcel and returned unchanged by getParcel.
   */
  private PaymentPayload paymentPayload;
  /**
   * Android looks up this static field by name to recreate the wrapper. Each createFromParcel
   * starts a new IdentityCollection, so identity keys only have meaning within one top-level read.
   */
  public static final Parcelable.Creator<PaymentPayload$$Parcelable> CREATOR = new Creator<PaymentPayload$$Parcelable>() {


    @Override
    public PaymentPayload$$Parcelable createFromParcel(Parcel parcel) {
      return new PaymentPayload$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PaymentPayload$$Parcelable[] newArray(int size) {
      // Android calls this to allocate typed arrays when unparceling; every slot starts as null.
      return new PaymentPayload$$Parcelable[size];
    }
  };

  public PaymentPayload$$Parcelable(PaymentPayload payload) {
    paymentPayload = payload;
  }

  @Override
  public int describeContents() {
    // No special objects such as file descriptors are flagged, since only strings, ints and longs
    // are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(paymentPayload, parcel, flags, new IdentityCollection());
  }

  /**
   * getKey returns -1 for an instance not yet in this collection. A new instance gets a key from
   * put, which is written ahead of its fields. An instance seen before is written as that key
   * alone, so a shared object is serialized only once.
   */
  public static void write(PaymentPayload payload, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(payload);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(payload));
      // The wire order from here on differs from the declaration order in PaymentPayload. read
      // must consume exactly the same sequence of types, or every later value is misread. For
      // example, inserting a string before paymentPollingTimeout here but not in read would make
      // readLong consume string bytes.
      parcel.writeString(payload.fUrl);
      parcel.writeString(payload.bin);
      parcel.writeString(payload.expMon);
      parcel.writeString(payload.transactionIdentifier);
      parcel.writeString(payload.sUrl);
      parcel.writeString(payload.type);
      parcel.writeString(payload.title);
      parcel.writeString(payload.merchantKey);
      parcel.writeString(payload.mode);
      parcel.writeString(payload.expYr);
      // paymentPollingTimeout and paymentPollingInterval are the only longs, and read uses
      // readLong at the same two positions.
      parcel.writeLong(payload.paymentPollingTimeout);
      parcel.writeString(payload.displayMessage);
      parcel.writeString(payload.subTitle);
      parcel.writeString(payload.nameOnCard);
      parcel.writeString(payload.merchantId);
      parcel.writeLong(payload.paymentPollingInterval);
      parcel.writeString(payload.apiEndPoint);
      parcel.writeString(payload.checksum);
      parcel.writeString(payload.paymentHash);
      parcel.writeString(payload.brand);
      // Booleans are encoded as int 1 or 0. read maps 1 back to true and any other int to false,
      // so true goes to 1 and back to true.
      parcel.writeInt(payload.isPaymentCompleted ? 1 : 0);
      parcel.writeString(payload.mask);
      parcel.writeString(payload.amount);
      parcel.writeString(payload.udf5);
      parcel.writeString(payload.udf3);
      parcel.writeString(payload.udf4);
      parcel.writeString(payload.udf1);
      parcel.writeString(payload.merchantKeyForDetails);
      parcel.writeString(payload.udf2);
      parcel.writeString(payload.transactionId);
      parcel.writeString(payload.paymentRelatedDetailsForMobileSdk);
      parcel.writeString(payload.productInfo);
      parcel.writeString(payload.token);
      parcel.writeInt(payload.isFlowCompleted ? 1 : 0);
      parcel.writeString(payload.subType);
      parcel.writeString(payload.base64Body);
      parcel.writeInt(payload.isExpired ? 1 : 0);
      parcel.writeInt(payload.si ? 1 : 0);
    }
  }

  /**
   * A key already in the collection returns the instance built earlier, which preserves shared
   * references. If that key is still reserved, the object refers back to one whose read has not
   * finished, and a ParcelerRuntimeException stops the read. Otherwise a new PaymentPayload is
   * created through its no-arg constructor and filled field by field.
   */
  public static PaymentPayload read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PaymentPayload) identityCollection.get(identity);
    }
    // reserve a slot first so that self references are detected while reading
    int reservation = identityCollection.reserve();
    PaymentPayload payload = new PaymentPayload();
    identityCollection.put(reservation, payload);
    payload.fUrl = parcel.readString();
    payload.bin = parcel.readString();
    payload.expMon = parcel.readString();
    payload.transactionIdentifier = parcel.readString();
    payload.sUrl = parcel.readString();
    payload.type = parcel.readString();
    payload.title = parcel.readString();
    payload.merchantKey = parcel.readString();
    payload.mode = parcel.readString();
    payload.expYr = parcel.readString();
    payload.paymentPollingTimeout = parcel.readLong();
    payload.displayMessage = parcel.readString();
    payload.subTitle = parcel.readString();
    payload.nameOnCard = parcel.readString();
    payload.merchantId = parcel.readString();
    payload.paymentPollingInterval = parcel.readLong();
    payload.apiEndPoint = parcel.readString();
    payload.checksum = parcel.readString();
    payload.paymentHash = parcel.readString();
    payload.brand = parcel.readString();
    // Only 1 yields true; 0 or any other int yields false, matching the 1/0 written by write.
    payload.isPaymentCompleted = parcel.readInt() == 1;
    payload.mask = parcel.readString();
    payload.amount = parcel.readString();
    payload.udf5 = parcel.readString();
    payload.udf3 = parcel.readString();
    payload.udf4 = parcel.readString();
    payload.udf1 = parcel.readString();
    payload.merchantKeyForDetails = parcel.readString();
    payload.udf2 = parcel.readString();
    payload.transactionId = parcel.readString();
    payload.paymentRelatedDetailsForMobileSdk = parcel.readString();
    payload.productInfo = parcel.readString();
    payload.token = parcel.readString();
    payload.isFlowCompleted = parcel.readInt() == 1;
    payload.subType = parcel.readString();
    payload.base64Body = parcel.readString();
    payload.isExpired = parcel.readInt() == 1;
    payload.si = parcel.readInt() == 1;
    // Stores the finished object under the key read from the parcel, so later occurrences of that
    // key in the same read return this instance.
    identityCollection.put(identity, payload);
    return payload;
  }

  @Override
  public PaymentPayload getParcel() {
    // For a wrapper built by createFromParcel, this is the object that read produced.
    return paymentPayload;
  }
}
