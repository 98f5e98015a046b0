/*
 * Wraps a FareInfo as an Android Parcelable through Parceler. write emits an identity id, then the
 * actual and struck fare strings, but only for an instance not already written in the same parcel.
 * read rebuilds in matching order and returns the earlier object when an id repeats. writeToParcel
 * and CREATOR each start with an empty IdentityCollection.
 */
package yoda.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FareInfo$$Parcelable
    implements Parcelable, ParcelWrapper<FareInfo> {
  private FareInfo fareInfo$$0;

  public FareInfo$$Parcelable(FareInfo fareInfo$$0) {
    this.fareInfo$$0 = fareInfo$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(fareInfo$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(FareInfo fareInfo, Parcel parcel, int flags, IdentityCollection identity) {
    // A key other than -1 means this instance is already in the parcel, so only its id is written.
    int identity$0Id = identity.getKey(fareInfo);
    if (identity$0Id != -1) {
      parcel.writeInt(identity$0Id);
      return;
    } else {
      parcel.writeInt(identity.put(fareInfo));
    }
    // actualFare is written before strikedFare, and read relies on that same order.
    parcel.writeString(fareInfo.actualFare);
    parcel.writeString(fareInfo.strikedFare);
  }

  public static final Parcelable.Creator<FareInfo$$Parcelable> CREATOR = new Creator<FareInfo$$Parcelable>() {
    @Override
    public FareInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new FareInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public FareInfo$$Parcelable[] newArray(int size) {
      return new FareInfo$$Parcelable[size];
    }
  };

  public static FareInfo read(Parcel parcel, IdentityCollection identity) {
    int id = parcel.readInt();
    if (identity.containsKey(id)) {
      // A reserved id points to an object still under construction, so this path reports a loop
      // instead of returning it.
      if (identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (FareInfo) identity.get(id);
    }
    int key = identity.reserve();
    FareInfo fareInfo = new FareInfo();
    identity.put(key, fareInfo);
    fareInfo.actualFare = parcel.readString();
    fareInfo.strikedFare = parcel.readString();
    // Maps the parcel's id to this object so repeated ids later in the parcel yield the same
    // instance.
    identity.put(id, fareInfo);
    return fareInfo;
  }

  @Override
  public FareInfo getParcel() {
    return fareInfo$$0;
  }

}
