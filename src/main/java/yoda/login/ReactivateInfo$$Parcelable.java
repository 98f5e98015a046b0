/*
 * Writes a ReactivateInfo into an Android Parcel and reads it back. An IdentityCollection lets an
 * instance seen twice be written once and referenced later by its integer key. write and read must
 * handle the three strings in the same order: ctaText, header, text. CREATOR starts each read with
 * a fresh collection, and writeToParcel does the same for each write.
 */
package yoda.login;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ReactivateInfo$$Parcelable implements Parcelable, ParcelWrapper<ReactivateInfo> {

  private ReactivateInfo reactivateInfo;

  public ReactivateInfo$$Parcelable(ReactivateInfo reactivateInfo) {
    this.reactivateInfo = reactivateInfo;
  }

  public static final Parcelable.Creator<ReactivateInfo$$Parcelable> CREATOR = new Parcelable.Creator<ReactivateInfo$$Parcelable>() {
    @Override
    public ReactivateInfo$$Parcelable createFromParcel(Parcel parcel) {
      return new ReactivateInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public ReactivateInfo$$Parcelable[] newArray(int size) {
      return new ReactivateInfo$$Parcelable[size];
    }
  };

  /**
   * An identity already present returns the earlier instance, unless it is only reserved, meaning
   * that object's read is still in progress, which throws. Otherwise the new object is stored
   * under a reserved key before its fields are read, then under the written identity.
   */
  public static ReactivateInfo read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
      return ((ReactivateInfo) identityCollection.get(identity));
    }
    int reservedIdentity = identityCollection.reserve();
    ReactivateInfo reactivateInfo = new ReactivateInfo();
    identityCollection.put(reservedIdentity, reactivateInfo);
    reactivateInfo.ctaText = parcel.readString();
    reactivateInfo.header = parcel.readString();
    reactivateInfo.text = parcel.readString();
    identityCollection.put(identity, reactivateInfo);
    return reactivateInfo;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(reactivateInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(ReactivateInfo reactivateInfo, Parcel parcel, int i, IdentityCollection identityCollection) {
    // getKey gives -1 for an unseen object, which is written as its new key followed by its
    // fields; a seen object is written as its key alone.
    int identity = identityCollection.getKey(reactivateInfo);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityCollection.put(reactivateInfo));
      parcel.writeString(reactivateInfo.ctaText);
      parcel.writeString(reactivateInfo.header);
      parcel.writeString(reactivateInfo.text);
    }
  }

  @Override
  public ReactivateInfo getParcel() {
    return reactivateInfo;
  }

}
