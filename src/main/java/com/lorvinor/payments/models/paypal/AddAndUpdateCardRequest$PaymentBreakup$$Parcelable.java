/*
 * Writes and reads one PaymentBreakup to and from a Parcel as an identity key followed by five
 * strings. The static write and read are called with a shared IdentityCollection from the Payment
 * helper for each list element. writeToParcel and CREATOR instead begin their own collection when
 * a breakup is parcelled alone. An instance already recorded in the collection is written as its
 * key only and read back as the same object.
 */
package com.lorvinor.payments.models.paypal;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class AddAndUpdateCardRequest$PaymentBreakup$$Parcelable
    implements Parcelable, ParcelWrapper<AddAndUpdateCardRequest.PaymentBreakup>
{

  private AddAndUpdateCardRequest.PaymentBreakup paymentBreakup$$0;

  public AddAndUpdateCardRequest$PaymentBreakup$$Parcelable(AddAndUpdateCardRequest.PaymentBreakup paymentBreakup$$2) {
    paymentBreakup$$0 = paymentBreakup$$2;
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    write(paymentBreakup$$0, parcel$$2, flags, new IdentityCollection());
  }

  /**
   * The string order is vertical, amount, currency, transaction ref id, then transaction sub type.
   * It must match the read below field for field.
   */
  public static void write(AddAndUpdateCardRequest.PaymentBreakup paymentBreakup$$1, Parcel parcel$$3, int flags, IdentityCollection identity$$1) {
    // The key -1 signals that this instance is unseen. Any other value is its earlier key, so that
    // key is written alone.
    int identityHash$$1 = identity$$1 .getKey(paymentBreakup$$1);
    if (identityHash$$1 != -1) {
      parcel$$3 .writeInt(identityHash$$1);
      return;
    }
    parcel$$3 .writeInt(identity$$1 .put(paymentBreakup$$1));
    parcel$$3 .writeString(paymentBreakup$$1 .vertical);
    parcel$$3 .writeString(paymentBreakup$$1 .amount);
    parcel$$3 .writeString(paymentBreakup$$1 .currency);
    parcel$$3 .writeString(paymentBreakup$$1 .transactionRefId);
    parcel$$3 .writeString(paymentBreakup$$1 .transactionSubType);
  }

  @Override
  public AddAndUpdateCardRequest.PaymentBreakup getParcel() {
    return paymentBreakup$$0;
  }

  public static final Parcelable.Creator<AddAndUpdateCardRequest$PaymentBreakup$$Parcelable> CREATOR = new Parcelable.Creator<AddAndUpdateCardRequest$PaymentBreakup$$Parcelable>() {


    @Override
    public AddAndUpdateCardRequest$PaymentBreakup$$Parcelable[] newArray(int size) {
      return new AddAndUpdateCardRequest$PaymentBreakup$$Parcelable[size];
    }

    @Override
    public AddAndUpdateCardRequest$PaymentBreakup$$Parcelable createFromParcel(Parcel parcel$$4) {
      return new AddAndUpdateCardRequest$PaymentBreakup$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }
  };

  public static AddAndUpdateCardRequest.PaymentBreakup read(Parcel parcel$$5, IdentityCollection identity$$2) {
    int identity$$3 = parcel$$5 .readInt();
    if (identity$$2 .containsKey(identity$$3)) {
      if (identity$$2 .isReserved(identity$$3)) {
        // Reaching a reserved key means this breakup is still being built, so the read stops
        // instead of looping.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AddAndUpdateCardRequest.PaymentBreakup) identity$$2 .get(identity$$3);
    }
    // The slot is reserved before the strings are read so the instance counts as in progress.
    int id$$0 = identity$$2 .reserve();
    AddAndUpdateCardRequest.PaymentBreakup paymentBreakup$$3;
    // The five reads feed the constructor left to right, matching its parameter order and the
    // write order above.
    paymentBreakup$$3 = new AddAndUpdateCardRequest.PaymentBreakup(
    	parcel$$5 .readString(),
    	parcel$$5 .readString(),
    	parcel$$5 .readString(),
    	parcel$$5 .readString(),
    	parcel$$5 .readString());
    // Registering under both keys lets later references from the stream resolve to this instance.
    identity$$2 .put(id$$0, paymentBreakup$$3);
    identity$$2 .put(identity$$3, paymentBreakup$$3);
    return paymentBreakup$$3;
  }
}
