/*
 * Wraps a PermissionCtaTexts so it can travel in an Android Parcel: write sends its three strings
 * and read rebuilds an object from them. Both methods take an IdentityCollection that is shared
 * across one parcelling pass. An instance already seen in that pass goes out as just its integer
 * key and is not written or built again. The writeString order in write must match the readString
 * order in read, or the fields come back swapped.
 */
package com.lorvinor.customer.model.permission;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PermissionCtaTexts$$Parcelable implements Parcelable, ParcelWrapper<com.lorvinor.customer.model.permission.PermissionCtaTexts> {

  private com.lorvinor.customer.model.permission.PermissionCtaTexts permissionCtaTexts;

  public PermissionCtaTexts$$Parcelable(com.lorvinor.customer.model.permission.PermissionCtaTexts texts) {
    permissionCtaTexts = texts;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // A fresh IdentityCollection is made for each parcel, so its keys only mean something within
    // this one write.
    write(permissionCtaTexts, parcel, flags, new IdentityCollection());
  }

  public static void write(com.lorvinor.customer.model.permission.PermissionCtaTexts texts, android.os.Parcel parcel, int flags, IdentityCollection collection) {
    int identity = collection.getKey(texts);
    // A key other than -1 means this same instance was already written in this pass, so only the
    // key goes out and read returns the earlier object.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The new key is written before the fields because read uses it to register the object it
      // rebuilds.
      parcel.writeInt(collection.put(texts));
      parcel.writeString(texts.turnOnGpsCta);
      parcel.writeString(texts.allowPermissionCta);
      parcel.writeString(texts.goToSettingsCta);
    }
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public com.lorvinor.customer.model.permission.PermissionCtaTexts getParcel() {
    return permissionCtaTexts;
  }

  public static final Parcelable.Creator<com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable> CREATOR = new Parcelable.Creator<com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable>() {
    @Override
    public com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable[] newArray(int size) {
      return new com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable[size];
    }
  };

  public static com.lorvinor.customer.model.permission.PermissionCtaTexts read(android.os.Parcel parcel, IdentityCollection collection) {
    int identity = parcel.readInt();
    if (collection.containsKey(identity)) {
      if (collection.isReserved(identity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
      return (com.lorvinor.customer.model.permission.PermissionCtaTexts) collection.get(identity);
    }
    // The reserved slot is filled with the new empty instance at once, before any field is read.
    int reservation = collection.reserve();
    com.lorvinor.customer.model.permission.PermissionCtaTexts texts = new com.lorvinor.customer.model.permission.PermissionCtaTexts();
    collection.put(reservation, texts);
    texts.turnOnGpsCta = parcel.readString();
    texts.allowPermissionCta = parcel.readString();
    texts.goToSettingsCta = parcel.readString();
    // Storing the object under the key read from the parcel lets later references with that key
    // resolve to this same instance.
    collection.put(identity, texts);
    return texts;
  }
}
