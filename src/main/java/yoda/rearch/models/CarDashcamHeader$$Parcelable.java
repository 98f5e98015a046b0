/*
 * Converts a CarDashcamHeader to and from a Parcel with Parceler identity tracking. The Parcelable
 * entry points, writeToParcel and CREATOR, each make a new IdentityCollection and delegate to the
 * static write and read, which can also be shared with other wrappers' collections. The wire
 * layout is an identity int, then imageUrl, then text, and read must consume exactly that sequence
 * or the strings land in the wrong fields.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class CarDashcamHeader$$Parcelable implements Parcelable, ParcelWrapper<CarDashcamHeader> {
  private CarDashcamHeader carDashcamHeader;

  public CarDashcamHeader$$Parcelable(CarDashcamHeader header) {
    this.carDashcamHeader = header;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(carDashcamHeader, parcel, flags, new IdentityCollection());
  }

  /**
   * When getKey returns -1 the header has not been seen in this pass: a new identity is written
   * and then both strings follow; otherwise only the old identity is written.
   */
  public static void write(CarDashcamHeader header, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(header);
    // An instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(header));
      parcel.writeString(header.imageUrl);
      parcel.writeString(header.text);
    }
  }

  /**
   * Returns 0 because the parcel carries only ints and strings, no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public CarDashcamHeader getParcel() {
    return carDashcamHeader;
  }

  /**
   * Android finds this static field by the name CREATOR to rebuild the wrapper; newArray just
   * allocates an empty array of the given size.
   */
  public static final Parcelable.Creator<CarDashcamHeader$$Parcelable> CREATOR = new Parcelable.Creator<CarDashcamHeader$$Parcelable>() {
    @Override	public CarDashcamHeader$$Parcelable createFromParcel(Parcel parcel) {
      return new CarDashcamHeader$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public CarDashcamHeader$$Parcelable[] newArray(int size) {
      return new CarDashcamHeader$$Parcelable[size];
    }
  };

  /**
   * An identity already present returns the same header object, so shared references stay shared;
   * one still reserved means the object is mid-build and the read stops with
   * ParcelerRuntimeException.
   */
  public static CarDashcamHeader read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CarDashcamHeader) identityMap.get(identity);
    }
    // Reserve a slot so the instance is known while its fields are read
    int reservation = identityMap.reserve();
    CarDashcamHeader header = new CarDashcamHeader();
    identityMap.put(reservation, header);
    header.imageUrl = parcel.readString();
    header.text = parcel.readString();
    // Binds the parcel's identity to the finished header for any later back-reference.
    identityMap.put(identity, header);
    return header;
  }
}
