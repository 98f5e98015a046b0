/*
 * Writes and reads a SiConsentInfo's three strings to and from a Parcel, with an
 * IdentityCollection mapping each instance to an int key. An instance already written is stored
 * again as its key alone, and on reading that key returns the same object.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

@SuppressWarnings("ALL")
public class SiConsentInfo$$Parcelable
  implements Parcelable, ParcelWrapper<SiConsentInfo>
{
  public static final Creator<SiConsentInfo$$Parcelable> CREATOR = new Creator()
  {
    public SiConsentInfo$$Parcelable createFromParcel(Parcel parcel)
    {
      // Each top-level read starts with a fresh identity map, so shared instances are matched only
      // within one parcel.
      return new SiConsentInfo$$Parcelable(SiConsentInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public SiConsentInfo$$Parcelable[] newArray(int size)
    {
      return new SiConsentInfo$$Parcelable[size];
    }
  };
  private SiConsentInfo siConsentInfo;

  public SiConsentInfo$$Parcelable(SiConsentInfo siConsentInfo)
  {
    this.siConsentInfo = siConsentInfo;
  }

  /**
   * The first int is the instance key; a known key returns the stored object, and a reserved but
   * still unfilled key means the reader is looping back into the object it is still building.
   */
  public static SiConsentInfo read(Parcel parcel, IdentityCollection identitycollection)
  {
    int i = parcel.readInt();
    if (identitycollection.containsKey(i))
    {
      if (identitycollection.isReserved(i))
      {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      else
      {
        return (SiConsentInfo)identitycollection.get(i);
      }
    }
    else
    {
      int j = identitycollection.reserve();
      SiConsentInfo siconsentinfo = new SiConsentInfo();
      identitycollection.put(j, siconsentinfo);
      // The fields are read in the same order write puts them; changing one order without the
      // other shifts every string.
      siconsentinfo.ctaText = parcel.readString();
      siconsentinfo.actionSheetTitle = parcel.readString();
      siconsentinfo.actionSheetSubtitle = parcel.readString();
      identitycollection.put(i, siconsentinfo);
      return siconsentinfo;
    }
  }

  public static void write(SiConsentInfo siconsentinfo, Parcel parcel, int i, IdentityCollection identitycollection)
  {
    // getKey returns -1 for an instance not yet written; put assigns a new key, which is written
    // before the fields.
    int j = identitycollection.getKey(siconsentinfo);
    if (j != -1)
    {
      parcel.writeInt(j);
    }
    else
    {
      parcel.writeInt(identitycollection.put(siconsentinfo));
      parcel.writeString(siconsentinfo.ctaText);
      parcel.writeString(siconsentinfo.actionSheetTitle);
      parcel.writeString(siconsentinfo.actionSheetSubtitle);
    }
  }

  public int describeContents()
  {
    return 0;
  }

  public SiConsentInfo getParcel()
  {
    return siConsentInfo;
  }

  public void writeToParcel(Parcel parcel, int i)
  {
    // Each writeToParcel starts a new identity map, matching the fresh map createFromParcel uses.
    write(siConsentInfo, parcel, i, new IdentityCollection());
  }
}
