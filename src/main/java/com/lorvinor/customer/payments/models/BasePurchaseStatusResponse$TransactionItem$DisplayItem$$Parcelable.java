/*
 * Moves a BasePurchaseStatusResponse.TransactionItem.DisplayItem through an Android Parcel with
 * Parceler. write puts an identity number and, for an instance not yet in the IdentityCollection,
 * label then value; read takes them back in that order. The TransactionItem wrapper calls both
 * static methods with its own map, so DisplayItems shared within one parcel are written and
 * rebuilt once.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings({"unchecked", "all"})
public class BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable
    implements Parcelable, ParcelWrapper<BasePurchaseStatusResponse.TransactionItem.DisplayItem> {

  private BasePurchaseStatusResponse.TransactionItem.DisplayItem displayItem$$0;

  public BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable(
      BasePurchaseStatusResponse.TransactionItem.DisplayItem displayItem$$2) {
    displayItem$$0 = displayItem$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    // Standalone writes use a new IdentityCollection, as createFromParcel does for read.
    write(displayItem$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(BasePurchaseStatusResponse.TransactionItem.DisplayItem displayItem$$1, Parcel parcel$$3, int flags$$1, IdentityCollection identityMap$$1) {
    int identity$$1 = identityMap$$1.getKey(displayItem$$1);
    // getKey gives -1 for an unseen instance; a repeat writes only its earlier identity number.
    if (identity$$1 != -1) {
      parcel$$3.writeInt(identity$$1);
    } else {
      parcel$$3.writeInt(identityMap$$1.put(displayItem$$1));
      // read takes the two strings in this order; swapping them on one side only would silently
      // swap label and value.
      parcel$$3.writeString(displayItem$$1.label);
      parcel$$3.writeString(displayItem$$1.value);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public BasePurchaseStatusResponse.TransactionItem.DisplayItem getParcel() {
    return displayItem$$0;
  }

  public static final Parcelable.Creator<BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable> CREATOR = new Parcelable.Creator<BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable>() {
    @Override
    public BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable createFromParcel(Parcel parcel$$4) {
      return new BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }

    @Override
    public BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable[] newArray(int size) {
      return new BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable[size];
    }
  };

  /**
   * Construct the object graph using deeply copy
   */
  public static BasePurchaseStatusResponse.TransactionItem.DisplayItem read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = parcel$$0.readInt();
    // A known identity yields the object already rebuilt in this parcel; a key that is only
    // reserved means an instance loop and stops reading.
    if (identityMap$$0.containsKey(identity$$0)) {
      if (identityMap$$0.isReserved(identity$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (BasePurchaseStatusResponse.TransactionItem.DisplayItem) identityMap$$0.get(identity$$0);
    }
    // Registered under a reserved key before the strings are read, then under the parcel's
    // identity.
    int key$$0 = identityMap$$0.reserve();
    BasePurchaseStatusResponse.TransactionItem.DisplayItem displayItem$$3 = new BasePurchaseStatusResponse.TransactionItem.DisplayItem();
    identityMap$$0.put(key$$0, displayItem$$3);
    displayItem$$3.label = parcel$$0.readString();
    displayItem$$3.value = parcel$$0.readString();
    identityMap$$0.put(identity$$0, displayItem$$3);
    return displayItem$$3;
  }
}
