/*
 * Turns a CarDashcamItems into Parcel data and back through Parceler's IdentityCollection.
 * writeToParcel and CREATOR each open a new collection and call the static write and read, which
 * nested wrappers may reuse with their own shared collection. An instance is sent as an identity
 * int and then icon, text and tag in that order; read fills the fields in the same order, so
 * reordering either side swaps the values.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class CarDashcamItems$$Parcelable implements Parcelable, ParcelWrapper<CarDashcamItems> {
  private CarDashcamItems carDashcamItems;

  public CarDashcamItems$$Parcelable(CarDashcamItems items) {
    this.carDashcamItems = items;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(carDashcamItems, parcel, flags, new IdentityCollection());
  }

  /**
   * For an instance written once already, e.g. under identity k, only k goes out; new instances
   * get a fresh identity from put followed by their three strings.
   */
  public static void write(CarDashcamItems items, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(items);
    // An instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(items));
      parcel.writeString(items.icon);
      parcel.writeString(items.text);
      parcel.writeString(items.tag);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public CarDashcamItems getParcel() {
    return carDashcamItems;
  }

  /**
   * Every createFromParcel call starts its own collection, matching the fresh one used by
   * writeToParcel.
   */
  public static final Parcelable.Creator<CarDashcamItems$$Parcelable> CREATOR = new Parcelable.Creator<CarDashcamItems$$Parcelable>() {
    @Override	public CarDashcamItems$$Parcelable createFromParcel(Parcel parcel) {
      return new CarDashcamItems$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public CarDashcamItems$$Parcelable[] newArray(int size) {
      return new CarDashcamItems$$Parcelable[size];
    }
  };

  /**
   * Known identities return the cached object rather than reading strings; a still-reserved one
   * means the object is not finished yet, and an exception is thrown.
   */
  public static CarDashcamItems read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CarDashcamItems) identityMap.get(identity);
    }
    // Reserve a slot so the instance is known while its fields are read
    int reservation = identityMap.reserve();
    CarDashcamItems items = new CarDashcamItems();
    identityMap.put(reservation, items);
    items.icon = parcel.readString();
    items.text = parcel.readString();
    items.tag = parcel.readString();
    // Registers the built object under the identity read at the start, so repeats of that number
    // map to it.
    identityMap.put(identity, items);
    return items;
  }
}
