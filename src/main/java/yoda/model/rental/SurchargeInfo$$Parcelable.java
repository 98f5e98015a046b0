/*
 * Moves a SurchargeInfo through an Android Parcel for Parceler as four strings. write and read
 * must handle them in the same order. An IdentityCollection shared within one top-level call lets
 * a repeated instance be sent as its identity number and read back as the same object.
 */
package yoda.model.rental;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SurchargeInfo$$Parcelable
    implements Parcelable, ParcelWrapper<SurchargeInfo> {

  private SurchargeInfo surchargeInfo;

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<SurchargeInfo$$Parcelable> CREATOR = new Parcelable.Creator<SurchargeInfo$$Parcelable>() {
    @Override
    public SurchargeInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new SurchargeInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public SurchargeInfo$$Parcelable[] newArray(int size) {
      return new SurchargeInfo$$Parcelable[size];
    }
  };

  public SurchargeInfo$$Parcelable(SurchargeInfo surchargeInfo) {
    this.surchargeInfo = surchargeInfo;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(surchargeInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(SurchargeInfo info, Parcel parcel, int parcelFlags, IdentityCollection identityMap) {
    // -1 means this instance has not been written in this pass; otherwise only its number is
    // written.
    int identity = identityMap.getKey(info);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(info));
      // The strings go out as value, type, peakText, then fareDetailPeakText, which is not their
      // declaration order; read follows this sequence, and a null string round-trips as null.
      parcel.writeString(info.surchargeValue);
      parcel.writeString(info.surchargeType);
      parcel.writeString(info.peakText);
      parcel.writeString(info.fareDetailPeakText);
    }
  }

  @SuppressWarnings("unchecked")
  public static SurchargeInfo read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known number returns the earlier instance; a reserved number means a build loop, so the
    // read throws.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (SurchargeInfo) identityMap.get(identity);
      }
    } else {
      SurchargeInfo info;
      // The instance is reserved and stored before its fields are read, then filed again under the
      // number read from the parcel.
      int reservation = identityMap.reserve();
      info = new SurchargeInfo();
      identityMap.put(reservation, info);
      info.surchargeValue = parcel.readString();
      info.surchargeType = parcel.readString();
      info.peakText = parcel.readString();
      info.fareDetailPeakText = parcel.readString();
      identityMap.put(identity, info);
      return info;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public SurchargeInfo getParcel() {
    return surchargeInfo;
  }
}
