/*
 * Writes a CarDashcamSubHeader into a Parcel and rebuilds it, using Parceler's IdentityCollection
 * so one instance is written once per pass. writeToParcel and CREATOR create a new collection and
 * call the static write and read, which can also run inside a larger parcel with a shared
 * collection. The layout is an identity int followed by the single text string, read back in that
 * order.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class CarDashcamSubHeader$$Parcelable implements Parcelable, ParcelWrapper<CarDashcamSubHeader> {
  private CarDashcamSubHeader carDashcamSubHeader;

  public CarDashcamSubHeader$$Parcelable(CarDashcamSubHeader subHeader) {
    this.carDashcamSubHeader = subHeader;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(carDashcamSubHeader, parcel, flags, new IdentityCollection());
  }

  /**
   * The identity comes first so a reader can tell a back-reference from a new object; a new
   * instance is assigned its number by put and then its text is written.
   */
  public static void write(CarDashcamSubHeader subHeader, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(subHeader);
    // An instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(subHeader));
      parcel.writeString(subHeader.text);
    }
  }

  /**
   * No file descriptors are written, so the flags are 0.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public CarDashcamSubHeader getParcel() {
    return carDashcamSubHeader;
  }

  public static final Parcelable.Creator<CarDashcamSubHeader$$Parcelable> CREATOR = new Parcelable.Creator<CarDashcamSubHeader$$Parcelable>() {
    @Override	public CarDashcamSubHeader$$Parcelable createFromParcel(Parcel parcel) {
      return new CarDashcamSubHeader$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public CarDashcamSubHeader$$Parcelable[] newArray(int size) {
      return new CarDashcamSubHeader$$Parcelable[size];
    }
  };

  /**
   * Example: an identity k written twice is built the first time and returned from the map the
   * second time; a reserved k means construction is still under way and the read fails.
   */
  public static CarDashcamSubHeader read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CarDashcamSubHeader) identityMap.get(identity);
    }
    // Reserve a slot so the instance is known while its fields are read
    int reservation = identityMap.reserve();
    CarDashcamSubHeader subHeader = new CarDashcamSubHeader();
    // The object is placed in the reserved slot before text is read, and filed under its parcel
    // identity afterwards.
    identityMap.put(reservation, subHeader);
    subHeader.text = parcel.readString();
    identityMap.put(identity, subHeader);
    return subHeader;
  }
}
