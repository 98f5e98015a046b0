/*
 * Converts a PaymentStatusInfo, including its list of ContentInfo items, to and from an Android
 * Parcel. The static write emits an identity key and six strings, then the list as a length prefix
 * followed by each element through the ContentInfo wrapper; read consumes the same sequence. The
 * elements share the caller's IdentityCollection, so a ContentInfo that appears twice is written
 * in full once and as a bare key the second time, and it comes back as one shared instance.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PaymentStatusInfo$$Parcelable
    implements Parcelable, ParcelWrapper<PaymentStatusInfo>
{

  private PaymentStatusInfo paymentStatusInfo;
  public static final Parcelable.Creator<PaymentStatusInfo$$Parcelable> CREATOR = new Creator<PaymentStatusInfo$$Parcelable>() {


    @Override
    public PaymentStatusInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new PaymentStatusInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PaymentStatusInfo$$Parcelable[] newArray(int size) {
      return new PaymentStatusInfo$$Parcelable[size];
    }
  };

  public PaymentStatusInfo$$Parcelable(PaymentStatusInfo info) {
    paymentStatusInfo = info;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(paymentStatusInfo, parcel, flags, new IdentityCollection());
  }

  /**
   * An instance already in the collection is written as its key alone. Otherwise put assigns the
   * key that precedes the fields.
   */
  public static void write(PaymentStatusInfo info, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(info);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(info));
      parcel.writeString(info.headerImageUrl);
      parcel.writeString(info.subHeaderText);
      parcel.writeString(info.ctaText);
      parcel.writeString(info.header);
      parcel.writeString(info.text);
      parcel.writeString(info.knowMoreLink);
      // -1 marks a null list
      if (info.pointsContentList == null) {
        parcel.writeInt(-1);
      } else {
        // For example, a list of two items writes 2 and then two ContentInfo records. An empty
        // list writes 0 and reads back as an empty list, not null.
        parcel.writeInt(info.pointsContentList.size());
        for (PaymentStatusInfo.ContentInfo contentInfo : info.pointsContentList) {
          PaymentStatusInfo$ContentInfo$$Parcelable.write(contentInfo, parcel, flags, identityCollection);
        }
      }
    }
  }

  /**
   * A key seen earlier returns the registered instance, or throws ParcelerRuntimeException if that
   * key is still reserved by an unfinished read. Otherwise a new PaymentStatusInfo is built,
   * reading fields in the order write produced them.
   */
  public static PaymentStatusInfo read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PaymentStatusInfo) identityCollection.get(identity);
    }
    // reserve a slot first so that self references are detected while reading
    int reservation = identityCollection.reserve();
    PaymentStatusInfo info = new PaymentStatusInfo();
    identityCollection.put(reservation, info);
    info.headerImageUrl = parcel.readString();
    info.subHeaderText = parcel.readString();
    info.ctaText = parcel.readString();
    info.header = parcel.readString();
    info.text = parcel.readString();
    info.knowMoreLink = parcel.readString();
    int size = parcel.readInt();
    ArrayList<PaymentStatusInfo.ContentInfo> list;
    // Any negative size, not only -1, yields a null list.
    if (size < 0) {
      list = null;
    } else {
      // Capacity is preset to the count read. Elements are read with the same collection, so the
      // keys written by the ContentInfo wrapper resolve here.
      list = new ArrayList<PaymentStatusInfo.ContentInfo>(size);
      for (int index = 0; index < size; index++) {
        list.add(PaymentStatusInfo$ContentInfo$$Parcelable.read(parcel, identityCollection));
      }
    }
    info.pointsContentList = list;
    // Registers the completed object under the key from the parcel for any later reference in this
    // read.
    identityCollection.put(identity, info);
    return info;
  }

  @Override
  public PaymentStatusInfo getParcel() {
    return paymentStatusInfo;
  }
}
