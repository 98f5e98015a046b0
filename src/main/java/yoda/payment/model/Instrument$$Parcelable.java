/*
 * Wraps an Instrument for an Android Parcel. write puts out an identity key and then eight fields
 * in a fixed order, and read consumes them in the same order. Nested OfferDetails and
 * InstrumentAttributes go through their own wrappers with the same IdentityCollection, so an
 * object repeated anywhere in the tree is written once and restored as one shared instance.
 * availabilityRule and instrumentAdditionalAttributes travel as ordinary Parcelables.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.payment.InstrumentAdditionalAttributes;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Instrument$$Parcelable implements Parcelable, ParcelWrapper<Instrument>
{
  private Instrument instrument$$0;
  public static final Instrument$$Parcelable.Creator<Instrument$$Parcelable> CREATOR = new Instrument$$Parcelable.Creator<Instrument$$Parcelable>()
  {
    public Instrument$$Parcelable createFromParcel(Parcel parcel$$11)
    {
      return new Instrument$$Parcelable(Instrument$$Parcelable.read(parcel$$11, new IdentityCollection()));
    }
    
    public Instrument$$Parcelable[] newArray(int size)
    {
      return new Instrument$$Parcelable[size];
    }
  };
  @SuppressWarnings("unused")
  public Instrument$$Parcelable(Instrument instrument$$2)
  {
    instrument$$0 = instrument$$2;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  @SuppressWarnings({
      "unchecked"
  })
  public void writeToParcel(Parcel parcel$$10, int flags)
  {
    write(instrument$$0, parcel$$10, flags, new IdentityCollection());
  }
  
  public static void write(Instrument instrument$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(instrument$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      int key$$0 = identityMap$$0.put(instrument$$1);
      parcel$$1.writeInt(key$$0);
      // writeParcelable also records the object's class, which read resolves with this class's
      // loader.
      parcel$$1.writeParcelable(instrument$$1.availabilityRule, flags);
      // A null flag precedes the long: null writes -1 alone, and a balance of 2500 writes 1 and
      // then 2500.
      if (instrument$$1.walletBalance == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeLong(instrument$$1.walletBalance);
      }
      parcel$$1.writeString(instrument$$1.instrumentId);
      // Passing the same identityMap lets nested objects reuse keys from this pass.
      OfferDetails$$Parcelable.write(instrument$$1.offerDetails, parcel$$1, flags, identityMap$$0);
      InstrumentAttributes$$Parcelable.write(instrument$$1.attributes, parcel$$1, flags, identityMap$$0);
      // The boolean is stored as 1 or 0; read treats only 1 as true.
      parcel$$1.writeInt(instrument$$1.isActive ? 1 : 0);
      parcel$$1.writeParcelable(instrument$$1.instrumentAdditionalAttributes,flags);
      parcel$$1.writeString(instrument$$1.inActiveText);
    }
  }
  
  @SuppressWarnings({
      "unchecked"
  })
  public static Instrument read(Parcel parcel$$5, IdentityCollection identityMap$$3)
  {
    int identity$$2 = parcel$$5.readInt();
    if (identityMap$$3.containsKey(identity$$2)) {
      if (identityMap$$3.isReserved(identity$$2)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (Instrument) identityMap$$3.get(identity$$2);
    }
    int id$$4 = identityMap$$3.reserve();
    Instrument instrument$$3 = new Instrument();
    // The fresh instance is registered under the reserved id before the nested reads below, and
    // again under the parcel's key at the end, so later references to that key return it.
    identityMap$$3.put(id$$4, instrument$$3);
    instrument$$3.availabilityRule = (AvailabilityRule) parcel$$5.readParcelable(Instrument$$Parcelable.class.getClassLoader());
    // The ternary reads the long only when the flag is not negative, matching write: flag -1 gives
    // null and consumes no long.
    instrument$$3.walletBalance = parcel$$5.readInt() < 0 ? null : Long.valueOf(parcel$$5.readLong());
    instrument$$3.instrumentId = parcel$$5.readString();
    instrument$$3.offerDetails = OfferDetails$$Parcelable.read(parcel$$5, identityMap$$3);
    instrument$$3.attributes = InstrumentAttributes$$Parcelable.read(parcel$$5, identityMap$$3);
    instrument$$3.isActive = (parcel$$5.readInt() == 1);
    instrument$$3.instrumentAdditionalAttributes = (InstrumentAdditionalAttributes) parcel$$5.readParcelable(Instrument$$Parcelable.class.getClassLoader());
    instrument$$3.inActiveText = parcel$$5.readString();
    Instrument instrument$$2 = instrument$$3;
    identityMap$$3.put(identity$$2, instrument$$2);
    return instrument$$2;
  }
  
  public Instrument getParcel()
  {
    return instrument$$0;
  }
}
