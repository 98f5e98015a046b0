/*
 * Writes and reads the Payment nested in an AddAndUpdateCardRequest, including its list of payment
 * breakups, to and from a Parcel. Each breakup is passed to the PaymentBreakup helper with the
 * same IdentityCollection, so shared instances stay shared. A length prefix encodes the list, and
 * -1 marks a null list so that null and empty survive the round trip as distinct values.
 */
package com.lorvinor.payments.models.paypal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class AddAndUpdateCardRequest$Payment$$Parcelable
    implements Parcelable, ParcelWrapper<AddAndUpdateCardRequest.Payment>
{

  private AddAndUpdateCardRequest.Payment payment$$0;

  public AddAndUpdateCardRequest$Payment$$Parcelable(AddAndUpdateCardRequest.Payment payment$$2) {
    payment$$0 = payment$$2;
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    write(payment$$0, parcel$$2, flags, new IdentityCollection());
  }

  /**
   * Layout is identity key, list length or -1, each breakup record, then instrument id, currency
   * code and instrument type.
   */
  public static void write(AddAndUpdateCardRequest.Payment payment$$1, Parcel parcel$$3, int flags, IdentityCollection identity$$1) {
    int identityHash$$1 = identity$$1 .getKey(payment$$1);
    if (identityHash$$1 != -1) {
      parcel$$3 .writeInt(identityHash$$1);
      return;
    }
    parcel$$3 .writeInt(identity$$1 .put(payment$$1));
    // A null list becomes -1 rather than 0, so the reader can rebuild null instead of an empty
    // list.
    if (payment$$1 .paymentBreakup == null) {
      parcel$$3 .writeInt(-1);
    } else {
      // For example, two breakups write 2 followed by two breakup records, and an empty list
      // writes 0 and reads back as an empty ArrayList.
      parcel$$3 .writeInt(payment$$1 .paymentBreakup
      .size());
      for (AddAndUpdateCardRequest.PaymentBreakup paymentBreakup : payment$$1 .paymentBreakup) {
        AddAndUpdateCardRequest$PaymentBreakup$$Parcelable.write(paymentBreakup, parcel$$3, flags, identity$$1);
      }
    }
    parcel$$3 .writeString(payment$$1 .instrumentId);
    parcel$$3 .writeString(payment$$1 .currencyCode);
    parcel$$3 .writeString(payment$$1 .instrumentType);
  }

  @Override
  public AddAndUpdateCardRequest.Payment getParcel() {
    return payment$$0;
  }

  public static final Parcelable.Creator<AddAndUpdateCardRequest$Payment$$Parcelable> CREATOR = new Parcelable.Creator<AddAndUpdateCardRequest$Payment$$Parcelable>() {


    @Override
    public AddAndUpdateCardRequest$Payment$$Parcelable[] newArray(int size) {
      return new AddAndUpdateCardRequest$Payment$$Parcelable[size];
    }

    @Override
    public AddAndUpdateCardRequest$Payment$$Parcelable createFromParcel(Parcel parcel$$4) {
      return new AddAndUpdateCardRequest$Payment$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }
  };

  public static AddAndUpdateCardRequest.Payment read(Parcel parcel$$5, IdentityCollection identity$$2) {
    int identity$$3 = parcel$$5 .readInt();
    if (identity$$2 .containsKey(identity$$3)) {
      if (identity$$2 .isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AddAndUpdateCardRequest.Payment) identity$$2 .get(identity$$3);
    }
    // The slot is reserved before the breakups are read, so a breakup that refers back to this
    // payment triggers the loop check instead of recursing.
    int id$$0 = identity$$2 .reserve();
    AddAndUpdateCardRequest.Payment payment$$3;
    int size$$1 = parcel$$5 .readInt();
    List<AddAndUpdateCardRequest.PaymentBreakup> list$$0;
    // Any negative length, not only -1, yields a null list.
    if (size$$1 < 0) {
      list$$0 = null;
    } else {
      // The list is presized to the stored count and then filled in stream order, so the breakups
      // keep their original order.
      list$$0 = new ArrayList<AddAndUpdateCardRequest.PaymentBreakup>(size$$1);
      for (int i$$1 = 0;i$$1 < size$$1; i$$1++) {
        AddAndUpdateCardRequest.PaymentBreakup paymentBreakup$$2;
        paymentBreakup$$2 = AddAndUpdateCardRequest$PaymentBreakup$$Parcelable.read(parcel$$5, identity$$2);
        list$$0 .add(paymentBreakup$$2);
      }
    }
    // The list is read first, as the writer emitted it first. The three strings then fill
    // instrument id, currency code and instrument type through left-to-right argument evaluation.
    payment$$3 = new AddAndUpdateCardRequest.Payment(
    	list$$0,
    	parcel$$5 .readString(),
    	parcel$$5 .readString(),
    	parcel$$5 .readString());
    identity$$2 .put(id$$0, payment$$3);
    identity$$2 .put(identity$$3, payment$$3);
    return payment$$3;
  }
}
