/*
 * Moves an InsufficientBalanceData through an Android Parcel using Parceler's identity scheme.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and delegate to the static write
 * and read. A first occurrence is written as its id, then five strings and one long in fixed
 * positions. The ctas map follows as a count and then key and Parcelable value pairs. A repeated
 * instance is written as its id only. read rebuilds the fields in the same order and returns its
 * cached object for an id it has already seen.
 */
package yoda.rearch.models.allocation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.rearch.models.allocation.AllocationFailureResponse.InsufficientBalanceData;

public class AllocationFailureResponse$InsufficientBalanceData$$Parcelable implements Parcelable, ParcelWrapper<InsufficientBalanceData> {

private InsufficientBalanceData insufficientBalanceData$$0;

public AllocationFailureResponse$InsufficientBalanceData$$Parcelable(InsufficientBalanceData insufficientBalanceData$$2) {
this.insufficientBalanceData$$0 = insufficientBalanceData$$2;
}

@Override
public int describeContents() {
return 0;
}

@Override
public void writeToParcel(Parcel parcel$$0, int flags) {
write(insufficientBalanceData$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(InsufficientBalanceData insufficientBalanceData$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
int identity$$0 = identityCollection$$0.getKey(insufficientBalanceData$$1);
// -1 from getKey means the instance is new to this collection; otherwise only its id is written,
// so shared references stay shared after reading.
if (identity$$0 != -1) {
parcel$$1.writeInt(identity$$0);
} else {
parcel$$1.writeInt(identityCollection$$0.put(insufficientBalanceData$$1));
parcel$$1.writeString(insufficientBalanceData$$1.template);
parcel$$1.writeString(insufficientBalanceData$$1.insufficientBalance);
parcel$$1.writeString(insufficientBalanceData$$1.walletBalance);
parcel$$1.writeString(insufficientBalanceData$$1.header);
// The only long in the layout sits between header and subHeader, so read must call readLong at
// that same point.
parcel$$1.writeLong(insufficientBalanceData$$1.effectiveBalance);
parcel$$1.writeString(insufficientBalanceData$$1.subHeader);
// A null map is written as the count -1, which is distinct from an empty map (0 and no entries);
// e.g. two ctas write 2, then key, value, key, value.
if (insufficientBalanceData$$1.ctaObject == null) {
parcel$$1.writeInt(-1);
} else {
parcel$$1.writeInt(insufficientBalanceData$$1.ctaObject.size());
for (Map.Entry<String, CtaDetail> entry$$0 : insufficientBalanceData$$1.ctaObject.entrySet()) {
parcel$$1.writeString(entry$$0.getKey());
parcel$$1.writeParcelable(entry$$0.getValue(), flags$$0);
}
}
}
}

public static InsufficientBalanceData read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
int identity$$1 = parcel$$2.readInt();
if (identityCollection$$1.containsKey(identity$$1)) {
// A reserved id belongs to an object still under construction, so finding it here means a
// reference loop and reading stops with an exception.
if (identityCollection$$1.isReserved(identity$$1)) {throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
} else {
return (InsufficientBalanceData)identityCollection$$1.get(identity$$1);
}
} else {
InsufficientBalanceData insufficientBalanceData$$2;
// The new object is registered under a freshly reserved id before its fields are filled.
int realIdentity$$1 = identityCollection$$1.reserve();
insufficientBalanceData$$2 = new InsufficientBalanceData();
identityCollection$$1.put(realIdentity$$1, insufficientBalanceData$$2);
insufficientBalanceData$$2.template = parcel$$2.readString();
insufficientBalanceData$$2.insufficientBalance = parcel$$2.readString();
insufficientBalanceData$$2.walletBalance = parcel$$2.readString();
insufficientBalanceData$$2.header = parcel$$2.readString();
insufficientBalanceData$$2.effectiveBalance = parcel$$2.readLong();
insufficientBalanceData$$2.subHeader = parcel$$2.readString();
{
int size$$0 = parcel$$2.readInt();
Map<String, CtaDetail> map$$0;
// Any negative count restores null, matching the -1 written for a null map; a count of 0 yields an
// empty HashMap.
if (size$$0 < 0) {
map$$0 = null;
} else {
map$$0 = new HashMap<>(org.parceler.MapsUtil.initialHashMapCapacity(size$$0));
for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
String key$$0;
CtaDetail value$$0;
key$$0 = parcel$$2.readString();
// Values are read with this class's class loader, which must be able to load CtaDetail.
value$$0 = (CtaDetail)parcel$$2.readParcelable(AllocationFailureResponse$InsufficientBalanceData$$Parcelable.class.getClassLoader());
map$$0.put(key$$0, value$$0);
}
}
insufficientBalanceData$$2.ctaObject = map$$0;
}
// Also stored under the id read from the parcel, so later back-references to that id return this
// same instance.
identityCollection$$1.put(identity$$1, insufficientBalanceData$$2);
return insufficientBalanceData$$2;
}
}

@Override
public InsufficientBalanceData getParcel() {
return insufficientBalanceData$$0;
}

public static final Parcelable.Creator<AllocationFailureResponse$InsufficientBalanceData$$Parcelable> CREATOR = new Parcelable.Creator<AllocationFailureResponse$InsufficientBalanceData$$Parcelable>() {
@Override
public AllocationFailureResponse$InsufficientBalanceData$$Parcelable createFromParcel(Parcel parcel$$3) {
return new AllocationFailureResponse$InsufficientBalanceData$$Parcelable(read(parcel$$3, new IdentityCollection()));
}

@Override
public AllocationFailureResponse$InsufficientBalanceData$$Parcelable[] newArray(int size) {
return new AllocationFailureResponse$InsufficientBalanceData$$Parcelable[size];
}
};
}
