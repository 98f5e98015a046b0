/*
 * Wraps an IconUrlDetails as an Android Parcelable using Parceler identity tracking. write puts an
 * integer id into the parcel, then the icon URL, text and discount value, but skips the strings
 * when the instance was already written in this parcel. read consumes the id, returns the earlier
 * object for a repeated id, and otherwise rebuilds the three strings in the same order.
 * writeToParcel and CREATOR each begin with an empty IdentityCollection.
 */
package yoda.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class IconUrlDetails$$Parcelable
    implements Parcelable, ParcelWrapper<IconUrlDetails> {
  private IconUrlDetails iconUrlDetails$$0;

  public IconUrlDetails$$Parcelable(IconUrlDetails iconUrlDetails$$0) {
    this.iconUrlDetails$$0 = iconUrlDetails$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(iconUrlDetails$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(IconUrlDetails iconUrlDetails, Parcel parcel, int flags, IdentityCollection identity) {
    // -1 marks an instance not yet written; any other key is written alone as a back-reference.
    int identity$0Id = identity.getKey(iconUrlDetails);
    if (identity$0Id != -1) {
      parcel.writeInt(identity$0Id);
      return;
    } else {
      parcel.writeInt(identity.put(iconUrlDetails));
    }
    // The three strings go out in this order, and read expects exactly this order.
    parcel.writeString(iconUrlDetails.iconUrl);
    parcel.writeString(iconUrlDetails.text);
    parcel.writeString(iconUrlDetails.discountValue);
  }

  public static final Parcelable.Creator<IconUrlDetails$$Parcelable> CREATOR = new Creator<IconUrlDetails$$Parcelable>() {
    @Override
    public IconUrlDetails$$Parcelable createFromParcel(Parcel parcel) {
      return new IconUrlDetails$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public IconUrlDetails$$Parcelable[] newArray(int size) {
      return new IconUrlDetails$$Parcelable[size];
    }
  };

  public static IconUrlDetails read(Parcel parcel, IdentityCollection identity) {
    int id = parcel.readInt();
    if (identity.containsKey(id)) {
      // Reserved means the object is still being filled, so returning it would give out an
      // incomplete instance.
      if (identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (IconUrlDetails) identity.get(id);
    }
    // The object is registered under a reserved key first and under the parcel's id only after its
    // fields are read.
    int key = identity.reserve();
    IconUrlDetails iconUrlDetails = new IconUrlDetails();
    identity.put(key, iconUrlDetails);
    iconUrlDetails.iconUrl = parcel.readString();
    iconUrlDetails.text = parcel.readString();
    iconUrlDetails.discountValue = parcel.readString();
    identity.put(id, iconUrlDetails);
    return iconUrlDetails;
  }

  @Override
  public IconUrlDetails getParcel() {
    return iconUrlDetails$$0;
  }

}
