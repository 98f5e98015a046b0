/*
 * Converts a CarDashCamKnowMoreData to and from an Android Parcel using Parceler's identity
 * tracking. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the
 * static write and read. Other wrappers can call those two methods with a shared collection
 * instead. Each object goes out as an identity int followed by ctaUrl and then ctaText, and read
 * takes them back in that same order, so any field change must touch both methods alike.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class CarDashCamKnowMoreData$$Parcelable
    implements Parcelable, ParcelWrapper<CarDashCamKnowMoreData> {
  private CarDashCamKnowMoreData carDashCamKnowMoreData;

  public CarDashCamKnowMoreData$$Parcelable(CarDashCamKnowMoreData knowMoreData) {
    this.carDashCamKnowMoreData = knowMoreData;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    // A new collection per call means identities are numbered only within this one top-level
    // write.
    write(carDashCamKnowMoreData, parcel, flags, new IdentityCollection());
  }

  public static void write(CarDashCamKnowMoreData knowMoreData, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(knowMoreData);
    // An instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put assigns the instance a new identity, say k, and writes it ahead of the fields; a
      // second write of the same instance in this pass then emits only k.
      parcel.writeInt(identityMap.put(knowMoreData));
      // A null string is written as null by Parcel.writeString and comes back as null from
      // readString, so unset fields survive.
      parcel.writeString(knowMoreData.ctaUrl);
      parcel.writeString(knowMoreData.ctaText);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public CarDashCamKnowMoreData getParcel() {
    return carDashCamKnowMoreData;
  }

  public static final Parcelable.Creator<CarDashCamKnowMoreData$$Parcelable> CREATOR = new Parcelable.Creator<CarDashCamKnowMoreData$$Parcelable>() {
    @Override	public CarDashCamKnowMoreData$$Parcelable createFromParcel(Parcel parcel) {
      return new CarDashCamKnowMoreData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public CarDashCamKnowMoreData$$Parcelable[] newArray(int size) {
      return new CarDashCamKnowMoreData$$Parcelable[size];
    }
  };

  /**
   * Reads the identity int first; for an identity already built in this read, the stored object is
   * returned, so an instance written twice as k comes back as one shared object.
   */
  public static CarDashCamKnowMoreData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CarDashCamKnowMoreData) identityMap.get(identity);
    }
    // Reserve a slot so the instance is known while its fields are read
    int reservation = identityMap.reserve();
    CarDashCamKnowMoreData knowMoreData = new CarDashCamKnowMoreData();
    // The empty object is stored before its fields are read, so the collection already holds it
    // while reading runs.
    identityMap.put(reservation, knowMoreData);
    knowMoreData.ctaUrl = parcel.readString();
    knowMoreData.ctaText = parcel.readString();
    // Also files the object under the identity taken from the parcel, so later references to that
    // number resolve to it.
    identityMap.put(identity, knowMoreData);
    return knowMoreData;
  }
}
