/*
 * Moves a FareExpirySheet through an Android Parcel using Parceler's identity scheme.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and delegate to the static write
 * and read. A caller nesting the sheet inside another object can pass a shared collection to those
 * static methods instead. The first occurrence of an instance is written as its id plus four
 * strings, and any repeat as the id alone. read returns the object it already built for a repeated
 * id, and must consume values in exactly the order that write emits them.
 */
package yoda.rearch.models.allocation;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.rearch.models.allocation.AllocationFailureResponse.FareExpirySheet;

public class AllocationFailureResponse$FareExpirySheet$$Parcelable implements Parcelable, ParcelWrapper<FareExpirySheet> {

private FareExpirySheet fareExpirySheet$$0;

public AllocationFailureResponse$FareExpirySheet$$Parcelable(FareExpirySheet fareExpirySheet$$2) {
this.fareExpirySheet$$0 = fareExpirySheet$$2;
}

@Override
public int describeContents() {
return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(fareExpirySheet$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(FareExpirySheet fareExpirySheet$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
int identity$$0 = identityCollection$$0.getKey(fareExpirySheet$$1);
// getKey yields -1 for an instance not yet in this collection; any other value means it was
// already written, so only that back-reference id goes out.
if (identity$$0 != -1) {
parcel$$1.writeInt(identity$$0);
} else {
// put registers the instance and returns the id that read will later see first.
parcel$$1.writeInt(identityCollection$$0.put(fareExpirySheet$$1));
parcel$$1.writeString(fareExpirySheet$$1.subtext);
parcel$$1.writeString(fareExpirySheet$$1.fareSubText);
parcel$$1.writeString(fareExpirySheet$$1.ctaText);
parcel$$1.writeString(fareExpirySheet$$1.text);
}
}

public static FareExpirySheet read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
int identity$$1 = parcel$$2.readInt();
if (identityCollection$$1.containsKey(identity$$1)) {
// A reserved id belongs to an object still being built, so reaching it here means a reference loop
// that this reader cannot resolve.
if (identityCollection$$1.isReserved(identity$$1)) {throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
} else {
return (FareExpirySheet)identityCollection$$1.get(identity$$1);
}
} else {
FareExpirySheet fareExpirySheet$$2;
// The new sheet is registered under a freshly reserved id before any of its fields are read.
int realIdentity$$1 = identityCollection$$1.reserve();
fareExpirySheet$$2 = new FareExpirySheet();
identityCollection$$1.put(realIdentity$$1, fareExpirySheet$$2);
// Same order as write: subtext, fareSubText, ctaText, text; swapping any pair would put the
// strings into the wrong fields.
fareExpirySheet$$2.subtext = parcel$$2.readString();
fareExpirySheet$$2.fareSubText = parcel$$2.readString();
fareExpirySheet$$2.ctaText = parcel$$2.readString();
fareExpirySheet$$2.text = parcel$$2.readString();
// Also stored under the id from the parcel, so later back-references to that id return this same
// instance.
identityCollection$$1.put(identity$$1, fareExpirySheet$$2);
return fareExpirySheet$$2;
}
}

@Override
public FareExpirySheet getParcel() {
return fareExpirySheet$$0;
}

public static final Parcelable.Creator<AllocationFailureResponse$FareExpirySheet$$Parcelable> CREATOR = new Parcelable.Creator<AllocationFailureResponse$FareExpirySheet$$Parcelable>() {
@Override
public AllocationFailureResponse$FareExpirySheet$$Parcelable createFromParcel(Parcel parcel$$3) {
return new AllocationFailureResponse$FareExpirySheet$$Parcelable(read(parcel$$3, new IdentityCollection()));
}

@Override
public AllocationFailureResponse$FareExpirySheet$$Parcelable[] newArray(int size) {
return new AllocationFailureResponse$FareExpirySheet$$Parcelable[size];
}
};
}
