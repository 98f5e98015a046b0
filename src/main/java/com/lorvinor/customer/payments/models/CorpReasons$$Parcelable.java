/*
 * Moves a CorpReasons through an Android Parcel with Parceler. write puts an identity number and,
 * for an instance not yet in the IdentityCollection, its four strings. read rebuilds a CorpReasons
 * with the no-argument constructor and sets the fields in that same order.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings({"unchecked", "all"})
public class CorpReasons$$Parcelable
    implements Parcelable, ParcelWrapper<CorpReasons> {

  private CorpReasons corpReasons$$0;

  public CorpReasons$$Parcelable(CorpReasons corpReasons$$2) {
    corpReasons$$0 = corpReasons$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$2, int flags) {
    // A new IdentityCollection per top-level write, matching the one createFromParcel gives read.
    write(corpReasons$$0, parcel$$2, flags, new IdentityCollection());
  }

  public static void write(CorpReasons corpReasons$$1, Parcel parcel$$3, int flags$$1, IdentityCollection identityMap$$1) {
    // getKey gives -1 for an unseen instance; a repeat writes only its identity number.
    int identity$$1 = identityMap$$1.getKey(corpReasons$$1);
    if (identity$$1 != -1) {
      parcel$$3.writeInt(identity$$1);
    } else {
      parcel$$3.writeInt(identityMap$$1.put(corpReasons$$1));
      // Order is reason, comment, source, expenseCode, which differs from the declaration order in
      // CorpReasons; read must follow this order exactly or fields land in each other's slots.
      parcel$$3.writeString(corpReasons$$1.reason);
      parcel$$3.writeString(corpReasons$$1.comment);
      parcel$$3.writeString(corpReasons$$1.source);
      parcel$$3.writeString(corpReasons$$1.expenseCode);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public CorpReasons getParcel() {
    return corpReasons$$0;
  }

  public static final Parcelable.Creator<CorpReasons$$Parcelable> CREATOR = new Parcelable.Creator<CorpReasons$$Parcelable>() {
    @Override
    public CorpReasons$$Parcelable createFromParcel(Parcel parcel$$4) {
      return new CorpReasons$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }

    @Override
    public CorpReasons$$Parcelable[] newArray(int size) {
      return new CorpReasons$$Parcelable[size];
    }
  };

  /**
   * Construct the object graph using deeply copy
   */
  public static CorpReasons read(Parcel parcel$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = parcel$$0.readInt();
    // A known identity returns the object already rebuilt; one that is only reserved signals an
    // instance loop.
    if (identityMap$$0.containsKey(identity$$0)) {
      if (identityMap$$0.isReserved(identity$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CorpReasons) identityMap$$0.get(identity$$0);
    }
    // Registered under a reserved key before its strings are read, then under the parcel's
    // identity.
    int key$$0 = identityMap$$0.reserve();
    CorpReasons corpReasons$$3 = new CorpReasons();
    identityMap$$0.put(key$$0, corpReasons$$3);
    corpReasons$$3.reason = parcel$$0.readString();
    corpReasons$$3.comment = parcel$$0.readString();
    corpReasons$$3.source = parcel$$0.readString();
    corpReasons$$3.expenseCode = parcel$$0.readString();
    identityMap$$0.put(identity$$0, corpReasons$$3);
    return corpReasons$$3;
  }
}
