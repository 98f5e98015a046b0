/*
 * Converts a PaymentStatusInfo.ContentInfo to and from an Android Parcel as an identity key
 * followed by two strings, the image URL and then the text. The static write and read take the
 * caller's IdentityCollection, which lets PaymentStatusInfo's list serialization share one
 * collection across all items. writeToParcel and CREATOR start their own collection when an item
 * is parcelled on its own.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaymentStatusInfo$ContentInfo$$Parcelable
    implements Parcelable, ParcelWrapper<PaymentStatusInfo.ContentInfo>
{

  private PaymentStatusInfo.ContentInfo contentInfo;
  public static final Parcelable.Creator<PaymentStatusInfo$ContentInfo$$Parcelable> CREATOR = new Creator<PaymentStatusInfo$ContentInfo$$Parcelable>() {


    @Override
    public PaymentStatusInfo$ContentInfo$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh collection means the parcel must begin with this item's key and fields, not with a
      // bare reference into an earlier read.
      return new PaymentStatusInfo$ContentInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PaymentStatusInfo$ContentInfo$$Parcelable[] newArray(int size) {
      return new PaymentStatusInfo$ContentInfo$$Parcelable[size];
    }
  };

  public PaymentStatusInfo$ContentInfo$$Parcelable(PaymentStatusInfo.ContentInfo info) {
    contentInfo = info;
  }

  @Override
  public int describeContents() {
    // No file descriptors or other special objects are flagged; only two strings follow the key.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(contentInfo, parcel, flags, new IdentityCollection());
  }

  /**
   * getKey returns -1 for a new instance. A new instance gets a key from put, which is written
   * before its two strings, while a known instance is written as its key only.
   */
  public static void write(PaymentStatusInfo.ContentInfo info, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(info);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(info));
      // contentImgUrl goes before contentText, and read assigns them in that order, so swapping
      // either side swaps the values.
      parcel.writeString(info.contentImgUrl);
      parcel.writeString(info.contentText);
    }
  }

  /**
   * A key already in the collection returns the earlier instance, unless that key is still
   * reserved, which aborts with ParcelerRuntimeException. Otherwise a fresh ContentInfo is filled
   * and stored under the key read from the parcel.
   */
  public static PaymentStatusInfo.ContentInfo read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PaymentStatusInfo.ContentInfo) identityCollection.get(identity);
    }
    // reserve a slot first so that self references are detected while reading
    int reservation = identityCollection.reserve();
    PaymentStatusInfo.ContentInfo info = new PaymentStatusInfo.ContentInfo();
    identityCollection.put(reservation, info);
    info.contentImgUrl = parcel.readString();
    info.contentText = parcel.readString();
    identityCollection.put(identity, info);
    return info;
  }

  @Override
  public PaymentStatusInfo.ContentInfo getParcel() {
    return contentInfo;
  }
}
