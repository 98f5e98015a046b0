package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.a_2;
import org.parceler.d;

/**
 * Wraps one sub-header for Android parcels; only the identity int and one string are stored.
 */
public class CarDashcamSubHeader$$Parcelable implements Parcelable, d<CarDashcamSubHeader> {
  private CarDashcamSubHeader carDashcamSubHeader;

  public CarDashcamSubHeader$$Parcelable(CarDashcamSubHeader subHeader) {
    this.carDashcamSubHeader = subHeader;
  }

  /**
   * A new identity map per call, so repeated references are shared only within this parcel.
   */
  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(carDashcamSubHeader, parcel, flags, new a_2());
  }

  public static void write(CarDashcamSubHeader subHeader, Parcel parcel, int flags, a_2 identityMap) {
    int identity = identityMap.a(subHeader);
    // An instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.b(subHeader));
      // This is the only field; a new one needs matching lines here and in read(), in the same
      // order.
      parcel.writeString(subHeader.text);
    }
  }

  /**
   * 0 because a single string carries no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public CarDashcamSubHeader getParcel() {
    return carDashcamSubHeader;
  }

  /**
   * Android finds this field by name, so it must stay public, static and named CREATOR.
   */
  public static final Parcelable.Creator<CarDashcamSubHeader$$Parcelable> CREATOR = new Parcelable.Creator<CarDashcamSubHeader$$Parcelable>() {
    @Override	public CarDashcamSubHeader$$Parcelable createFromParcel(Parcel parcel) {
      return new CarDashcamSubHeader$$Parcelable(read(parcel, new a_2()));
    }

    @Override public CarDashcamSubHeader$$Parcelable[] newArray(int size) {
      return new CarDashcamSubHeader$$Parcelable[size];
    }
  };

  public static CarDashcamSubHeader read(Parcel parcel, a_2 identityMap) {
    int identity = parcel.readInt();
    if (identityMap.a(identity)) {
      if (identityMap.c(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CarDashcamSubHeader) identityMap.b(identity);
    }
    // Reserve a slot so the instance is known while its fields are read
    int reservation = identityMap.a();
    CarDashcamSubHeader subHeader = new CarDashcamSubHeader();
    identityMap.a(reservation, subHeader);
    subHeader.text = parcel.readString();
    // Stored again under the parcel's identity after the text is read.
    identityMap.a(identity, subHeader);
    return subHeader;
  }
}
