/*
 * Wraps a TripPackage so Android can pass it through a Parcel, writing and reading its three
 * string fields in one fixed order. The static write and read take an IdentityCollection that is
 * shared across one whole parcel pass, so an object met twice is stored once and afterwards only
 * referenced by its integer identity. Other wrappers, such as the detail wrapper's map loop, call
 * these static methods directly with their own collection, while writeToParcel and CREATOR each
 * start a fresh collection for a top-level object.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

//CHECKSTYLE:OFF
public class TripPackage$$Parcelable
        implements Parcelable, ParcelWrapper<com.lorvinor.customer.outstation.model.TripPackage> {

    /**
     * The wrapped instance, serialized by writeToParcel and returned as is by getParcel.
     */
    private com.lorvinor.customer.outstation.model.TripPackage tripPackage$$0;

    public TripPackage$$Parcelable(com.lorvinor.customer.outstation.model.TripPackage tripPackage$$2) {
        tripPackage$$0 = tripPackage$$2;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        write(tripPackage$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(
            com.lorvinor.customer.outstation.model.TripPackage tripPackage$$1,
            Parcel parcel$$1,
            int flags,
            IdentityCollection identityMap$$0
    ) {
        // A value of -1 means the object has not been written in this pass yet; otherwise only its
        // earlier identity is emitted and the fields are skipped. For example, if one TripPackage
        // is the value under two map keys, the first write emits its identity plus three strings
        // and the second emits the identity alone.
        int identity$$0 = identityMap$$0.getKey(tripPackage$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
            return;
        }
        identity$$0 = identityMap$$0.put(tripPackage$$1);
        parcel$$1.writeInt(identity$$0);
        // Field order must match read exactly: fare, days, then alert sub text. Reordering either
        // side shifts every later value in the parcel.
        parcel$$1.writeString(tripPackage$$1.tripFare);
        parcel$$1.writeString(tripPackage$$1.tripDays);
        parcel$$1.writeString(tripPackage$$1.alertSubText);
    }

    @Override
    public com.lorvinor.customer.outstation.model.TripPackage getParcel() {
        return tripPackage$$0;
    }

    public static final Parcelable.Creator<TripPackage$$Parcelable> CREATOR = new Parcelable.Creator<TripPackage$$Parcelable>() {
        @Override
        public TripPackage$$Parcelable createFromParcel(Parcel parcel$$4) {
            return new TripPackage$$Parcelable(read(parcel$$4, new IdentityCollection()));
        }

        @Override
        public TripPackage$$Parcelable[] newArray(int size) {
            return new TripPackage$$Parcelable[size];
        }
    };

    public static com.lorvinor.customer.outstation.model.TripPackage read(
            final Parcel parcel$$3,
            final IdentityCollection identityMap$$1
    ) {
        // The identity is read first; if it was already restored in this pass, the stored instance
        // is returned, so shared references come back as a single object.
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved but unfilled slot means the object is being referred to while it is still
            // being built, which this reader cannot resolve.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.lorvinor.customer.outstation.model.TripPackage) identityMap$$1.get(identity$$1);
        }
        // The slot is reserved and filled before any fields are read, so nested reads that point
        // back here find the object. The later put registers it under the identity written by the
        // sender.
        int reservation$$0 = identityMap$$1.reserve();
        final com.lorvinor.customer.outstation.model.TripPackage tripPackage$$2 = new com.lorvinor.customer.outstation.model.TripPackage();
        identityMap$$1.put(reservation$$0, tripPackage$$2);
        tripPackage$$2.tripFare = parcel$$3.readString();
        tripPackage$$2.tripDays = parcel$$3.readString();
        tripPackage$$2.alertSubText = parcel$$3.readString();
        identityMap$$1.put(identity$$1, tripPackage$$2);
        return tripPackage$$2;
    }
}
