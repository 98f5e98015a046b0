/*
 * Wraps a CountryAttributes so it can be passed through an Android Parcel, writing and reading its
 * two strings in a fixed order. An IdentityCollection tracks objects within one pass. An object is
 * written in full only the first time; any later occurrence writes only its integer key, which
 * read turns back into the same instance.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryAttributes$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<yoda.payment.model.CountryAttributes>
{
  private yoda.payment.model.CountryAttributes countryAttributes$$0;
  public static final yoda.payment.model.CountryAttributes$$Parcelable.Creator<yoda.payment.model.CountryAttributes$$Parcelable> CREATOR = new yoda.payment.model.CountryAttributes$$Parcelable.Creator<yoda.payment.model.CountryAttributes$$Parcelable>()
  {
    public yoda.payment.model.CountryAttributes$$Parcelable createFromParcel(Parcel parcel$$11)
    {
      // Each unparcel starts a fresh IdentityCollection, so shared instances are resolved only
      // within one parcel.
      return new yoda.payment.model.CountryAttributes$$Parcelable(yoda.payment.model.CountryAttributes$$Parcelable.read(parcel$$11, new org.parceler.IdentityCollection()));
    }
    
    public yoda.payment.model.CountryAttributes$$Parcelable[] newArray(int size)
    {
      return new yoda.payment.model.CountryAttributes$$Parcelable[size];
    }
  };
  @SuppressWarnings("unused")
  public CountryAttributes$$Parcelable(yoda.payment.model.CountryAttributes countryAttributes$$2)
  {
    countryAttributes$$0 = countryAttributes$$2;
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
    // A new IdentityCollection per call means identity sharing spans only this write; a parent
    // writer that calls the static write with its own map shares keys across its fields.
    write(countryAttributes$$0, parcel$$10, flags, new org.parceler.IdentityCollection());
  }
  
  public static void write(yoda.payment.model.CountryAttributes countryAttributes$$1, Parcel parcel$$1, int flags, org.parceler.IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(countryAttributes$$1);
    // getKey gives -1 for an object not yet in the map; an object already seen is written as its
    // key alone.
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      int key$$0 = identityMap$$0.put(countryAttributes$$1);
      parcel$$1.writeInt(key$$0);
      // countryCode then currency: read must consume them in exactly this order, or the two
      // strings swap.
      parcel$$1.writeString(countryAttributes$$1.countryCode);
      parcel$$1.writeString(countryAttributes$$1.currency);
    }
  }
  
  @SuppressWarnings({
      "unchecked"
  })
  public static yoda.payment.model.CountryAttributes read(Parcel parcel$$5, org.parceler.IdentityCollection identityMap$$3)
  {
    int identity$$2 = parcel$$5.readInt();
    // A known key returns the instance built earlier; a key that is still only reserved means the
    // object is being built and cannot be returned.
    if (identityMap$$3.containsKey(identity$$2)) {
      if (identityMap$$3.isReserved(identity$$2)) throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (yoda.payment.model.CountryAttributes) identityMap$$3.get(identity$$2);
    }
    int id$$4 = identityMap$$3.reserve();
    yoda.payment.model.CountryAttributes countryAttributes$$3 = new yoda.payment.model.CountryAttributes();
    identityMap$$3.put(id$$4, countryAttributes$$3);
    countryAttributes$$3.countryCode = parcel$$5.readString();
    countryAttributes$$3.currency = parcel$$5.readString();
    yoda.payment.model.CountryAttributes countryAttributes$$2 = countryAttributes$$3;
    identityMap$$3.put(identity$$2, countryAttributes$$2);
    return countryAttributes$$2;
  }
  
  public yoda.payment.model.CountryAttributes getParcel()
  {
    return countryAttributes$$0;
  }
}
