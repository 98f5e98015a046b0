/*
 * Serialises an InstrumentUpSellOffer to and from a Parcel in the fixed order: identity, isDefault
 * as 1 or 0, categories as a length-prefixed string list (-1 for null), text, brand. write emits
 * only the identity for an object already recorded in the shared IdentityCollection, and read
 * returns the existing instance for such an identity. Any field added to the model has to go in at
 * the same position in both write and read.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InstrumentUpSellOffer$$Parcelable
    implements Parcelable, ParcelWrapper<yoda.payment.model.InstrumentUpSellOffer>
{

  private yoda.payment.model.InstrumentUpSellOffer instrumentUpSellOffer$$0;

  public InstrumentUpSellOffer$$Parcelable(yoda.payment.model.InstrumentUpSellOffer instrumentUpSellOffer$$2) {
    instrumentUpSellOffer$$0 = instrumentUpSellOffer$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(instrumentUpSellOffer$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(yoda.payment.model.InstrumentUpSellOffer instrumentUpSellOffer$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(instrumentUpSellOffer$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(instrumentUpSellOffer$$1));
      // isDefault goes out as 1 or 0; read treats only 1 as true.
      parcel$$1.writeInt(instrumentUpSellOffer$$1.isDefault ? 1: 0);
      // Example: categories ["x"] writes 1 then "x"; null writes -1 and reads back as null, while
      // an empty list reads back empty.
      if (instrumentUpSellOffer$$1.categories == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(instrumentUpSellOffer$$1.categories.size());
        for (String string$$0 : instrumentUpSellOffer$$1.categories) {
          parcel$$1.writeString(string$$0);
        }
      }
      parcel$$1.writeString(instrumentUpSellOffer$$1.text);
      parcel$$1.writeString(instrumentUpSellOffer$$1.brand);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public yoda.payment.model.InstrumentUpSellOffer getParcel() {
    return instrumentUpSellOffer$$0;
  }

  public static final android.os.Parcelable.Creator<yoda.payment.model.InstrumentUpSellOffer$$Parcelable> CREATOR = new Creator<yoda.payment.model.InstrumentUpSellOffer$$Parcelable>() {
    @Override
    public yoda.payment.model.InstrumentUpSellOffer$$Parcelable createFromParcel(Parcel parcel$$1) {
      return new yoda.payment.model.InstrumentUpSellOffer$$Parcelable(read(parcel$$1, new IdentityCollection()));
    }

    @Override
    public yoda.payment.model.InstrumentUpSellOffer$$Parcelable[] newArray(int size) {
      return new yoda.payment.model.InstrumentUpSellOffer$$Parcelable[size];
    }
  };

  /**
   * Mirrors write: an unseen identity builds a new instance, a reserved one throws, and a
   * completed one is returned without consuming more data.
   */
  public static yoda.payment.model.InstrumentUpSellOffer read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (yoda.payment.model.InstrumentUpSellOffer) identityMap$$1.get(identity$$1);
    }
    // Reserves a key and binds the empty instance to it before reading the fields, following the
    // same steps as the other readers.
    int key$$1 = identityMap$$1.reserve();
    yoda.payment.model.InstrumentUpSellOffer instrumentUpSellOffer$$3 = new yoda.payment.model.InstrumentUpSellOffer();
    identityMap$$1.put(key$$1, instrumentUpSellOffer$$3);
    instrumentUpSellOffer$$3.isDefault = parcel$$2.readInt() == 1;
    int length$$0 = parcel$$2.readInt();
    java.util.ArrayList<String> list$$0;
    if (length$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new java.util.ArrayList<String>(length$$0);
      for (int index= 0; index < length$$0; index ++) {
        list$$0.add(parcel$$2.readString());
      }
    }
    instrumentUpSellOffer$$3.categories = list$$0;
    instrumentUpSellOffer$$3.text = parcel$$2.readString();
    instrumentUpSellOffer$$3.brand = parcel$$2.readString();
    // Records the instance under the identity number read from the parcel.
    identityMap$$1.put(identity$$1, instrumentUpSellOffer$$3);
    return instrumentUpSellOffer$$3;
  }

}
