/*
 * Moves a BasePurchaseStatusResponse.TransactionItem through an Android Parcel with Parceler.
 * write puts an identity number and, for an instance not yet written, sub_title, title and the
 * items list, handing each DisplayItem to that class's write with the same IdentityCollection.
 * read takes values back in that same order, so the two methods must change together.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings({"unchecked", "all"})
public class BasePurchaseStatusResponse$TransactionItem$$Parcelable
    implements Parcelable, ParcelWrapper<BasePurchaseStatusResponse.TransactionItem> {

  private BasePurchaseStatusResponse.TransactionItem transactionItem$$0;

  public BasePurchaseStatusResponse$TransactionItem$$Parcelable(
      BasePurchaseStatusResponse.TransactionItem transactionItem$$2) {
    transactionItem$$0 = transactionItem$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    // A new IdentityCollection per top-level write matches the new one createFromParcel gives
    // read, so identity numbers line up.
    write(transactionItem$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(BasePurchaseStatusResponse.TransactionItem transactionItem$$1, Parcel parcel$$3, int flags$$1, IdentityCollection identityMap$$1) {
    int identity$$1 = identityMap$$1.getKey(transactionItem$$1);
    // getKey gives -1 for an unseen instance; one already written is stored as its identity number
    // only, which read maps back to the same object.
    if (identity$$1 != -1) {
      parcel$$3.writeInt(identity$$1);
    } else {
      parcel$$3.writeInt(identityMap$$1.put(transactionItem$$1));
      parcel$$3.writeString(transactionItem$$1.sub_title);
      parcel$$3.writeString(transactionItem$$1.title);
      // Count -1 marks a null list, apart from an empty list's 0, so read restores null and empty
      // distinctly.
      if (transactionItem$$1.items == null) {
        parcel$$3.writeInt(-1);
      } else {
        parcel$$3.writeInt(transactionItem$$1.items.size());
        for (BasePurchaseStatusResponse.TransactionItem.DisplayItem data$$1: transactionItem$$1.items) {
          // Passing the same map means a DisplayItem met twice is written in full once, then as
          // its identity number.
          BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable.write(data$$1, parcel$$3, flags$$1, identityMap$$1);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public BasePurchaseStatusResponse.TransactionItem getParcel() {
    return transactionItem$$0;
  }

  public static final Parcelable.Creator<BasePurchaseStatusResponse$TransactionItem$$Parcelable> CREATOR = new Parcelable.Creator<BasePurchaseStatusResponse$TransactionItem$$Parcelable>() {
    @Override
    public BasePurchaseStatusResponse$TransactionItem$$Parcelable createFromParcel(Parcel parcel$$4) {
      return new BasePurchaseStatusResponse$TransactionItem$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }

    @Override
    public BasePurchaseStatusResponse$TransactionItem$$Parcelable[] newArray(int size) {
      return new BasePurchaseStatusResponse$TransactionItem$$Parcelable[size];
    }
  };

  /**
   * Construct the object graph using deeply copy
   */
  public static BasePurchaseStatusResponse.TransactionItem read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = parcel$$0.readInt();
    // A known identity returns the object already built from this parcel; one still only reserved
    // is treated as an instance loop.
    if (identityMap$$0.containsKey(identity$$0)) {
      if (identityMap$$0.isReserved(identity$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (BasePurchaseStatusResponse.TransactionItem) identityMap$$0.get(identity$$0);
    }
    // Registered under a reserved key before its fields are read, then under the parcel's identity
    // once filled.
    int key$$0 = identityMap$$0.reserve();
    BasePurchaseStatusResponse.TransactionItem transactionItem$$3 = new BasePurchaseStatusResponse.TransactionItem();
    identityMap$$0.put(key$$0, transactionItem$$3);
    transactionItem$$3.sub_title = parcel$$0.readString();
    transactionItem$$3.title = parcel$$0.readString();
    List<BasePurchaseStatusResponse.TransactionItem.DisplayItem> list$$1;
    int int$$1 = parcel$$0.readInt();
    // Example: count 2 gives an ArrayList of capacity 2 filled by two DisplayItem reads in order,
    // while -1 leaves items null.
    if (int$$1 < 0) {
      list$$1 = null;
    } else {
      list$$1 = new ArrayList<BasePurchaseStatusResponse.TransactionItem.DisplayItem>(int$$1);
      for (int int$$0 = 0; int$$0 < int$$1; int$$0++) {
        list$$1.add(BasePurchaseStatusResponse$TransactionItem$DisplayItem$$Parcelable.read(parcel$$0, identityMap$$0));
      }
    }
    transactionItem$$3.items = list$$1;
    identityMap$$0.put(identity$$0, transactionItem$$3);
    return transactionItem$$3;
  }
}
