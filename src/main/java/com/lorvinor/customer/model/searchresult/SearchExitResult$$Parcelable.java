/*
 * Carries a SearchExitResult through an Android Parcel as its caller tag followed by its Bundle,
 * and rebuilds it through the two-argument constructor. A per-pass IdentityCollection maps each
 * instance to an integer key. An instance seen twice is therefore written once and read back as
 * the same object. The write order and the read order must stay the same.
 */
package com.lorvinor.customer.model.searchresult;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SearchExitResult$$Parcelable implements Parcelable, ParcelWrapper<com.lorvinor.customer.model.searchresult.SearchExitResult> {

  private com.lorvinor.customer.model.searchresult.SearchExitResult searchExitResult;

  public SearchExitResult$$Parcelable(com.lorvinor.customer.model.searchresult.SearchExitResult result) {
    searchExitResult = result;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(searchExitResult, parcel, flags, new IdentityCollection());
  }

  public static void write(com.lorvinor.customer.model.searchresult.SearchExitResult result, android.os.Parcel parcel, int flags, IdentityCollection collection) {
    int identity = collection.getKey(result);
    // -1 means the instance has not yet been written in this pass; any other key is written alone,
    // and read resolves it to the earlier instance.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(collection.put(result));
      parcel.writeString(result.mCallerTag);
      parcel.writeBundle(result.mBundle);
    }
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public com.lorvinor.customer.model.searchresult.SearchExitResult getParcel() {
    return searchExitResult;
  }

  public static final Parcelable.Creator<com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable> CREATOR = new Parcelable.Creator<com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable>() {
    @Override
    public com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable[] newArray(int size) {
      return new com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable[size];
    }
  };

  public static com.lorvinor.customer.model.searchresult.SearchExitResult read(android.os.Parcel parcel, IdentityCollection collection) {
    int identity = parcel.readInt();
    if (collection.containsKey(identity)) {
      // A key that is reserved but not yet filled means this instance is still being built, so a
      // reference back to it cannot be resolved.
      if (collection.isReserved(identity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
      return (com.lorvinor.customer.model.searchresult.SearchExitResult) collection.get(identity);
    }
    int reservation = collection.reserve();
    String mCallerTag = parcel.readString();
    // The Bundle is read with this class's loader so that values inside it can be unmarshalled
    // into the app's own classes.
    android.os.Bundle mBundle = parcel.readBundle(com.lorvinor.customer.model.searchresult.SearchExitResult$$Parcelable.class.getClassLoader());
    com.lorvinor.customer.model.searchresult.SearchExitResult searchExitResult;
    // The object exists only after both fields are read, so its reservation is filled only at this
    // point.
    searchExitResult = new com.lorvinor.customer.model.searchresult.SearchExitResult(mCallerTag, mBundle);
    collection.put(reservation, searchExitResult);
    collection.put(identity, searchExitResult);
    return searchExitResult;
  }
}
