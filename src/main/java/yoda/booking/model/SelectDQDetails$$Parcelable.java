/*
 * Wraps a SelectDQDetails as an Android Parcelable using Parceler's identity tracking.
 * writeToParcel starts an empty IdentityCollection and calls write, which emits an integer id and
 * then, the first time an instance is seen, its two strings. CREATOR starts an empty collection
 * and calls read, which consumes the same layout in the same order. The id lets an instance
 * referenced more than once within one parcel be written once and restored as a single shared
 * object.
 */
package yoda.booking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SelectDQDetails$$Parcelable
    implements Parcelable, ParcelWrapper<SelectDQDetails> {
  private SelectDQDetails selectDQDetails$$0;

  public SelectDQDetails$$Parcelable(SelectDQDetails selectDQDetails$$0) {
    this.selectDQDetails$$0 = selectDQDetails$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(selectDQDetails$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(SelectDQDetails selectDQDetails, Parcel parcel, int flags, IdentityCollection identity) {
    // getKey gives -1 for an instance not yet written in this parcel; any other value means only
    // its id is written, as a back-reference.
    int identity$0Id = identity.getKey(selectDQDetails);
    if (identity$0Id != -1) {
      parcel.writeInt(identity$0Id);
      return;
    } else {
      parcel.writeInt(identity.put(selectDQDetails));
    }
    // Field order must match read exactly, because a Parcel holds values by position, not name.
    parcel.writeString(selectDQDetails.joinSelectText);
    parcel.writeString(selectDQDetails.joinSelectSubText);
  }

  public static final Parcelable.Creator<SelectDQDetails$$Parcelable> CREATOR = new Creator<SelectDQDetails$$Parcelable>() {
    @Override
    public SelectDQDetails$$Parcelable createFromParcel(Parcel parcel) {
      return new SelectDQDetails$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public SelectDQDetails$$Parcelable[] newArray(int size) {
      return new SelectDQDetails$$Parcelable[size];
    }
  };

  public static SelectDQDetails read(Parcel parcel, IdentityCollection identity) {
    int id = parcel.readInt();
    if (identity.containsKey(id)) {
      // A reserved id belongs to an object whose fields are still being read, so handing it out
      // would expose a half-built instance.
      if (identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (SelectDQDetails) identity.get(id);
    }
    int key = identity.reserve();
    SelectDQDetails selectDQDetails = new SelectDQDetails();
    identity.put(key, selectDQDetails);
    selectDQDetails.joinSelectText = parcel.readString();
    selectDQDetails.joinSelectSubText = parcel.readString();
    // Registering under the id read from the parcel lets later back-references carrying that id
    // resolve to this same object.
    identity.put(id, selectDQDetails);
    return selectDQDetails;
  }

  @Override
  public SelectDQDetails getParcel() {
    return selectDQDetails$$0;
  }

}
