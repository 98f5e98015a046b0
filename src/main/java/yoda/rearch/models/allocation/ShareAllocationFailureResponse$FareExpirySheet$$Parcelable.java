/*
 * Serialises a ShareAllocationFailureResponse$FareExpirySheet into a Parcel and back via Parceler
 * identity tracking. writeToParcel and CREATOR each build a new IdentityCollection and delegate to
 * the static write and read; those take a collection so an enclosing parcel can share one. After
 * the identity int come four strings in the order subtext, fareSubText, ctaText, text, which is
 * not the order the fields are declared in. read follows that same order, so a change to one
 * method must be mirrored in the other.
 */
package yoda.rearch.models.allocation;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class ShareAllocationFailureResponse$FareExpirySheet$$Parcelable implements Parcelable, ParcelWrapper<ShareAllocationFailureResponse$FareExpirySheet> {
  private ShareAllocationFailureResponse$FareExpirySheet fareExpirySheet;

  public ShareAllocationFailureResponse$FareExpirySheet$$Parcelable(ShareAllocationFailureResponse$FareExpirySheet sheet) {
    this.fareExpirySheet = sheet;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(fareExpirySheet, parcel, flags, new IdentityCollection());
  }

  /**
   * getKey returning -1 means this sheet is new in the current pass; otherwise its earlier
   * identity is written alone and none of the four strings are repeated.
   */
  public static void write(ShareAllocationFailureResponse$FareExpirySheet sheet, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(sheet);
    // An instance already written is referenced by its identity only
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(sheet));
      // This sequence, not the field declaration order, is what read relies on.
      parcel.writeString(sheet.subtext);
      parcel.writeString(sheet.fareSubText);
      parcel.writeString(sheet.ctaText);
      parcel.writeString(sheet.text);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public ShareAllocationFailureResponse$FareExpirySheet getParcel() {
    return fareExpirySheet;
  }

  /**
   * CREATOR is the static field Android looks up by name to unparcel; createFromParcel wraps the
   * object returned by read in a new wrapper.
   */
  public static final Parcelable.Creator<ShareAllocationFailureResponse$FareExpirySheet$$Parcelable> CREATOR = new Parcelable.Creator<ShareAllocationFailureResponse$FareExpirySheet$$Parcelable>() {
    @Override	public ShareAllocationFailureResponse$FareExpirySheet$$Parcelable createFromParcel(Parcel parcel) {
      return new ShareAllocationFailureResponse$FareExpirySheet$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public ShareAllocationFailureResponse$FareExpirySheet$$Parcelable[] newArray(int size) {
      return new ShareAllocationFailureResponse$FareExpirySheet$$Parcelable[size];
    }
  };

  /**
   * A known identity returns the earlier object, so two references written as the same number come
   * back as one instance. A reserved identity means that object is still being filled, and a
   * ParcelerRuntimeException ends the read.
   */
  public static ShareAllocationFailureResponse$FareExpirySheet read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ShareAllocationFailureResponse$FareExpirySheet) identityMap.get(identity);
    }
    // Reserve a slot so the instance is known while its fields are read
    int reservation = identityMap.reserve();
    ShareAllocationFailureResponse$FareExpirySheet sheet = new ShareAllocationFailureResponse$FareExpirySheet();
    // The bare sheet is placed in the reserved slot first; its four strings are then read in write
    // order.
    identityMap.put(reservation, sheet);
    sheet.subtext = parcel.readString();
    sheet.fareSubText = parcel.readString();
    sheet.ctaText = parcel.readString();
    sheet.text = parcel.readString();
    // Files the finished sheet under the parcel's identity for later references to that number.
    identityMap.put(identity, sheet);
    return sheet;
  }
}
