/*
 * Wraps a Gateway for an Android Parcel, writing gatewayName then merchantId as strings behind an
 * identity key. Within one IdentityCollection a repeated Gateway is written as its key alone, and
 * read maps that key back to the instance already built.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Gateway$$Parcelable implements Parcelable, ParcelWrapper<Gateway>
{
  private Gateway gateway$$0;
  public static final Gateway$$Parcelable.Creator<Gateway$$Parcelable> CREATOR = new Gateway$$Parcelable.Creator<Gateway$$Parcelable>()
  {
    public Gateway$$Parcelable createFromParcel(Parcel parcel$$11)
    {
      return new Gateway$$Parcelable(Gateway$$Parcelable.read(parcel$$11, new IdentityCollection()));
    }
    
    public Gateway$$Parcelable[] newArray(int size)
    {
      return new Gateway$$Parcelable[size];
    }
  };
  @SuppressWarnings("unused")
  public Gateway$$Parcelable(Gateway gateway$$2)
  {
    gateway$$0 = gateway$$2;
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
    // Starts a fresh IdentityCollection, so repeats are collapsed only within this one write.
    write(gateway$$0, parcel$$10, flags, new IdentityCollection());
  }
  
  public static void write(Gateway gateway$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(gateway$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      int key$$0 = identityMap$$0.put(gateway$$1);
      parcel$$1.writeInt(key$$0);
      // Written in the reverse of the fields' declaration order; read relies on this order, not on
      // the declarations.
      parcel$$1.writeString(gateway$$1.gatewayName);
      parcel$$1.writeString(gateway$$1.merchantId);
    }
  }
  
  @SuppressWarnings({
      "unchecked"
  })
  public static Gateway read(Parcel parcel$$5, IdentityCollection identityMap$$3)
  {
    int identity$$2 = parcel$$5.readInt();
    if (identityMap$$3.containsKey(identity$$2)) {
      // Throws when the key is only reserved, since no finished object exists for it yet.
      if (identityMap$$3.isReserved(identity$$2)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (Gateway) identityMap$$3.get(identity$$2);
    }
    int id$$4 = identityMap$$3.reserve();
    Gateway gateway$$3 = new Gateway();
    identityMap$$3.put(id$$4, gateway$$3);
    gateway$$3.gatewayName = parcel$$5.readString();
    gateway$$3.merchantId = parcel$$5.readString();
    Gateway gateway$$2 = gateway$$3;
    // The new object was stored under the reserved id before its fields were read, and is now
    // stored under the parcel's key, so later references to that key return this same instance.
    identityMap$$3.put(identity$$2, gateway$$2);
    return gateway$$2;
  }
  
  public Gateway getParcel()
  {
    return gateway$$0;
  }
}
