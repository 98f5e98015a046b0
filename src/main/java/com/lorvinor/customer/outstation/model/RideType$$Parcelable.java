/*
 * Wraps a RideType so Android can pass it through a Parcel, flattening its boolean and four
 * strings in a fixed order. writeToParcel and the CREATOR each start a fresh IdentityCollection.
 * The static read and write take that collection as a parameter so callers can share it while
 * parcelling a larger tree. An instance already written in the same pass is emitted as just its
 * identity number. read must consume fields in exactly the order write emits them.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class RideType$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<RideType> {
    public static final RideType$$Parcelable.Creator<RideType$$Parcelable> CREATOR = new Creator<RideType$$Parcelable>() {
        public RideType$$Parcelable createFromParcel(Parcel parcel) {
            return new RideType$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public RideType$$Parcelable[] newArray(int size) {
            return new RideType$$Parcelable[size];
        }
    };
    private RideType wrapped;

    public RideType$$Parcelable(RideType visiting) {
        wrapped = visiting;
    }

    public static RideType read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity means this instance was built earlier in the same read; if it is still
        // only reserved, its fields are still being read, so returning it would hand out a
        // half-built object.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (RideType) identityMap.get(identity);
        }
        // The new object is registered under a reserved slot before its fields are read, and is
        // put under the parcel's identity only once it is complete.
        int reservedIdentity = identityMap.reserve();
        RideType rideType = new RideType();
        identityMap.put(reservedIdentity, rideType);
        // write stores the flag as 1 or 0, and any value other than 1 reads back as false.
        boolean available = parcel.readInt() == 1;
        rideType.isAvailable = available;
        rideType.rideDescription = parcel.readString();
        rideType.alertText = parcel.readString();
        rideType.rideName = parcel.readString();
        rideType.alertSubText = parcel.readString();
        identityMap.put(identity, rideType);
        return rideType;
    }

    public static void write(RideType rideType, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(rideType);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(rideType));
        parcel.writeInt(rideType.isAvailable ? 1 : 0);
        parcel.writeString(rideType.rideDescription);
        parcel.writeString(rideType.alertText);
        parcel.writeString(rideType.rideName);
        parcel.writeString(rideType.alertSubText);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public RideType getParcel() {
        return wrapped;
    }
}
