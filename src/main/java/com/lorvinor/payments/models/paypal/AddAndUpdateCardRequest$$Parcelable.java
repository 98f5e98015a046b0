/*
 * Wraps an AddAndUpdateCardRequest so it can be written to and read from an Android Parcel.
 * writeToParcel and CREATOR each start a fresh IdentityCollection. The static write and read take
 * the caller's collection, so nested helpers share it and an instance seen twice is written once.
 * The card request and payment are handed to their own Parcelable helpers, and read must consume
 * fields in exactly the order write emits them.
 */
package com.lorvinor.payments.models.paypal;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.payments.models.AddCardRequest$$Parcelable;

import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class AddAndUpdateCardRequest$$Parcelable
    implements Parcelable, ParcelWrapper<AddAndUpdateCardRequest>
{

  private AddAndUpdateCardRequest addAndUpdateCardRequest$$0;

  public AddAndUpdateCardRequest$$Parcelable(AddAndUpdateCardRequest addAndUpdateCardRequest$$2) {
    addAndUpdateCardRequest$$0 = addAndUpdateCardRequest$$2;
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    write(addAndUpdateCardRequest$$0, parcel$$2, flags, new IdentityCollection());
  }

  /**
   * Layout is identity key, card request, payment, then user id. Reordering either write or read
   * shifts every later field.
   */
  public static void write(AddAndUpdateCardRequest addAndUpdateCardRequest$$1, Parcel parcel$$3, int flags, IdentityCollection identity$$1) {
    // A key other than -1 means this instance was already written into this parcel, so only that
    // key is emitted and the reader resolves it to the object it already built.
    int identityHash$$1 = identity$$1 .getKey(addAndUpdateCardRequest$$1);
    if (identityHash$$1 != -1) {
      parcel$$3 .writeInt(identityHash$$1);
      return;
    }
    parcel$$3 .writeInt(identity$$1 .put(addAndUpdateCardRequest$$1));
    AddCardRequest$$Parcelable.write(addAndUpdateCardRequest$$1 .addCardRequest, parcel$$3, flags, identity$$1);
    AddAndUpdateCardRequest$Payment$$Parcelable.write(addAndUpdateCardRequest$$1 .paymentDetails, parcel$$3, flags, identity$$1);
    parcel$$3 .writeString(addAndUpdateCardRequest$$1 .userId);
  }

  @Override
  public AddAndUpdateCardRequest getParcel() {
    return addAndUpdateCardRequest$$0;
  }

  public static final Parcelable.Creator<AddAndUpdateCardRequest$$Parcelable> CREATOR = new Parcelable.Creator<AddAndUpdateCardRequest$$Parcelable>() {


    @Override
    public AddAndUpdateCardRequest$$Parcelable[] newArray(int size) {
      return new AddAndUpdateCardRequest$$Parcelable[size];
    }

    @Override
    public AddAndUpdateCardRequest$$Parcelable createFromParcel(Parcel parcel$$4) {
      return new AddAndUpdateCardRequest$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }
  };

  public static AddAndUpdateCardRequest read(Parcel parcel$$5, IdentityCollection identity$$2) {
    int identity$$3 = parcel$$5 .readInt();
    if (identity$$2 .containsKey(identity$$3)) {
      // A reserved key means this object is still under construction further up the read chain,
      // because its constructor needs all fields first, so a reference back to it cannot be
      // resolved.
      if (identity$$2 .isReserved(identity$$3)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AddAndUpdateCardRequest) identity$$2 .get(identity$$3);
    }
    int id$$0 = identity$$2 .reserve();
    AddAndUpdateCardRequest addAndUpdateCardRequest$$3;
    // Java evaluates arguments left to right, so the card request, payment and user id are read in
    // the same order they were written.
    addAndUpdateCardRequest$$3 = new AddAndUpdateCardRequest(
    	AddCardRequest$$Parcelable.read(parcel$$5, identity$$2),
    	AddAndUpdateCardRequest$Payment$$Parcelable.read(parcel$$5, identity$$2),
    	parcel$$5 .readString());
    // Storing the result under both the reserved slot and the writer's key lets later references
    // with either key return this same instance.
    identity$$2 .put(id$$0, addAndUpdateCardRequest$$3);
    identity$$2 .put(identity$$3, addAndUpdateCardRequest$$3);
    return addAndUpdateCardRequest$$3;
  }
}
