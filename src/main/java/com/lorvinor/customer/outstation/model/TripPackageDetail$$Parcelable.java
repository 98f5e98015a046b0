/*
 * Carries a TripPackageDetail across a Parcel, including its map of TripPackage values, using the
 * same identity scheme as the TripPackage wrapper. write emits the identity, then the map as a
 * size followed by key and value pairs, then four strings and a flag; read consumes the same
 * sequence in the same order. Map values go through TripPackage$$Parcelable's static write and
 * read with the same IdentityCollection. As a result, a package shared by several keys, or seen
 * elsewhere in the same pass, is written once and restored as one instance.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

//CHECKSTYLE:OFF
public class TripPackageDetail$$Parcelable
        implements Parcelable, ParcelWrapper<com.lorvinor.customer.outstation.model.TripPackageDetail> {

    private com.lorvinor.customer.outstation.model.TripPackageDetail tripPackageDetail$$0;

    public TripPackageDetail$$Parcelable(com.lorvinor.customer.outstation.model.TripPackageDetail tripPackageDetail$$2) {
        tripPackageDetail$$0 = tripPackageDetail$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        write(tripPackageDetail$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(
            com.lorvinor.customer.outstation.model.TripPackageDetail tripPackageDetail$$1,
            Parcel parcel$$1,
            int flags,
            IdentityCollection identityMap$$0
    ) {
        int identity$$0 = identityMap$$0.getKey(tripPackageDetail$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
            return;
        }
        identity$$0 = identityMap$$0.put(tripPackageDetail$$1);
        parcel$$1.writeInt(identity$$0);
        // A null map is written as count -1 so read can tell it apart from an empty map, which is
        // written as count 0 with no entries.
        if (tripPackageDetail$$1.tripPackages == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(tripPackageDetail$$1.tripPackages.size());
            // Each entry is written as its key string followed by the nested package. Entries
            // follow the map's own iteration order, but read puts them into a HashMap, so that
            // order is not preserved.
            for (Map.Entry<String, com.lorvinor.customer.outstation.model.TripPackage> entry$$0 : tripPackageDetail$$1.tripPackages.entrySet()) {
                parcel$$1.writeString(entry$$0.getKey());
                TripPackage$$Parcelable.write(entry$$0.getValue(), parcel$$1, flags, identityMap$$0);
            }
        }
        parcel$$1.writeString(tripPackageDetail$$1.demandText);
        parcel$$1.writeString(tripPackageDetail$$1.cabsLeftTextColor);
        parcel$$1.writeString(tripPackageDetail$$1.description);
        parcel$$1.writeString(tripPackageDetail$$1.cabsLeftText);
        // The boolean travels as an int, 1 for true and 0 for false, because read compares the
        // value with 1.
        parcel$$1.writeInt(tripPackageDetail$$1.isEnable ? 1 : 0);
    }

    @Override
    public com.lorvinor.customer.outstation.model.TripPackageDetail getParcel() {
        return tripPackageDetail$$0;
    }

    public static final Parcelable.Creator<TripPackageDetail$$Parcelable> CREATOR = new Parcelable.Creator<TripPackageDetail$$Parcelable>() {
        @Override
        public TripPackageDetail$$Parcelable createFromParcel(Parcel parcel$$4) {
            return new TripPackageDetail$$Parcelable(read(parcel$$4, new IdentityCollection()));
        }

        @Override
        public TripPackageDetail$$Parcelable[] newArray(int size) {
            return new TripPackageDetail$$Parcelable[size];
        }
    };

    public static com.lorvinor.customer.outstation.model.TripPackageDetail read(
            final Parcel parcel$$3,
            final IdentityCollection identityMap$$1
    ) {
        // This is the same identity check as in the TripPackage reader: a seen identity returns
        // the earlier instance, and a reserved one signals a loop and fails.
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.lorvinor.customer.outstation.model.TripPackageDetail) identityMap$$1.get(identity$$1);
        }
        // The empty object is registered before the map and strings are read, so nested package
        // reads sharing identityMap can refer back to it.
        int reservation$$0 = identityMap$$1.reserve();
        final com.lorvinor.customer.outstation.model.TripPackageDetail tripPackageDetail$$2 = new com.lorvinor.customer.outstation.model.TripPackageDetail();
        identityMap$$1.put(reservation$$0, tripPackageDetail$$2);
        java.util.Map<String, com.lorvinor.customer.outstation.model.TripPackage> map$$0;
        int count$$0 = parcel$$3.readInt();
        // Any negative count restores a null map, and zero gives an empty map.
        if (count$$0 < 0) {
            map$$0 = null;
        } else {
            // The map is presized from the count using Parceler's helper. Then exactly count
            // key-then-package pairs are consumed; for a count of 3, that is three strings and
            // three nested reads.
            map$$0 = new java.util.HashMap<String, com.lorvinor.customer.outstation.model.TripPackage>(org.parceler.MapsUtil.initialHashMapCapacity(count$$0));
            for (int index$$0 = 0; index$$0 < count$$0; index$$0++) {
                String key$$0;
                key$$0 = parcel$$3.readString();
                // Nested reads share identityMap, so a package already restored earlier in this
                // parcel comes back as the same object rather than a copy.
                map$$0.put(key$$0, TripPackage$$Parcelable.read(parcel$$3, identityMap$$1));
            }
        }
        tripPackageDetail$$2.tripPackages = map$$0;
        tripPackageDetail$$2.demandText = parcel$$3.readString();
        tripPackageDetail$$2.cabsLeftTextColor = parcel$$3.readString();
        tripPackageDetail$$2.description = parcel$$3.readString();
        tripPackageDetail$$2.cabsLeftText = parcel$$3.readString();
        // Any value other than 1 reads as false.
        tripPackageDetail$$2.isEnable = parcel$$3.readInt() == 1;
        // Registering under the sender's identity lets later references in the same parcel resolve
        // to this instance.
        identityMap$$1.put(identity$$1, tripPackageDetail$$2);
        return tripPackageDetail$$2;
    }
}
