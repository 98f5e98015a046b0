/*
 * Converts a TripPackageModel to and from an Android Parcel. The record is a key int, four
 * strings, the isCabEnabled flag and two more strings, in the fixed order write emits. Besides
 * this wrapper's own writeToParcel, the CabModel wrapper calls the static write for each
 * fareEstimates value. It passes along its IdentityCollection, so a package object shared by
 * several entries is written once and referenced by key after that. A field added here must go
 * into write and read at the same position, or every later value in the parcel shifts.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class OutstationCabOptionModel$TripPackageModel$$Parcelable implements Parcelable, ParcelWrapper<OutstationCabOptionModel.TripPackageModel> {
    private OutstationCabOptionModel.TripPackageModel tripPackageModel$$2;

    public static final Parcelable.Creator<OutstationCabOptionModel$TripPackageModel$$Parcelable> CREATOR = new Parcelable.Creator<OutstationCabOptionModel$TripPackageModel$$Parcelable>() {
        @Override
        public OutstationCabOptionModel$TripPackageModel$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each top-level read begins with an empty IdentityCollection.
            return new OutstationCabOptionModel$TripPackageModel$$Parcelable(OutstationCabOptionModel$TripPackageModel$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public OutstationCabOptionModel$TripPackageModel$$Parcelable[] newArray(int size) {
            return new OutstationCabOptionModel$TripPackageModel$$Parcelable[size];
        }
    };

    public OutstationCabOptionModel$TripPackageModel$$Parcelable(OutstationCabOptionModel.TripPackageModel tripPackageModel$$2) {
        this.tripPackageModel$$2 = tripPackageModel$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // With a new collection, the wrapped package is always written in full rather than as a
        // key.
        write(tripPackageModel$$2, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(OutstationCabOptionModel.TripPackageModel tripPackageModel$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$1) {
        int identity = identity$$1.getKey(tripPackageModel$$1);
        // A key other than -1 means this object was already written through the same collection.
        // Only that key is written, and no fields follow.
        if (identity != -1) {
            parcel$$1.writeInt(identity);
            return;
        }
        // put registers the object and returns its new key, which is written before the fields.
        parcel$$1.writeInt(identity$$1.put(tripPackageModel$$1));
        parcel$$1.writeString(tripPackageModel$$1.demandText);
        parcel$$1.writeString(tripPackageModel$$1.tripFare);
        parcel$$1.writeString(tripPackageModel$$1.cabsLeftTextColor);
        parcel$$1.writeString(tripPackageModel$$1.description);
        // The flag is stored as 1 or 0. Read maps only 1 to true, so any other stored value reads
        // as false.
        parcel$$1.writeInt(tripPackageModel$$1.isCabEnabled ? 1 : 0);
        parcel$$1.writeString(tripPackageModel$$1.alertSubText);
        parcel$$1.writeString(tripPackageModel$$1.cabsLeftText);
    }

    /**
     * Also called from the CabModel reader for every fare estimate value. When
     * identity$$3.containsKey(identity) is true, no field is read.
     */
    public static OutstationCabOptionModel.TripPackageModel read(Parcel parcel$$4, IdentityCollection identity$$3) {
        int identity = parcel$$4.readInt();
        if (identity$$3.containsKey(identity)) {
            if (identity$$3.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // The existing instance is returned, and the parcel's cursor stays right after the
            // key.
            return (OutstationCabOptionModel.TripPackageModel) identity$$3.get(identity);
        }
        // A key is reserved and the empty instance is stored under it before any field is read.
        int key = identity$$3.reserve();
        OutstationCabOptionModel.TripPackageModel tripPackageModel$$1 = new OutstationCabOptionModel.TripPackageModel();
        identity$$3.put(key, tripPackageModel$$1);
        tripPackageModel$$1.demandText = parcel$$4.readString();
        tripPackageModel$$1.tripFare = parcel$$4.readString();
        tripPackageModel$$1.cabsLeftTextColor = parcel$$4.readString();
        tripPackageModel$$1.description = parcel$$4.readString();
        // The flag sits between the fourth and fifth strings, matching write's order.
        tripPackageModel$$1.isCabEnabled = parcel$$4.readInt() == 1;
        tripPackageModel$$1.alertSubText = parcel$$4.readString();
        tripPackageModel$$1.cabsLeftText = parcel$$4.readString();
        // The instance is also stored under the parcel's key, so a later repeat of that key
        // returns this same object.
        identity$$3.put(identity, tripPackageModel$$1);
        return tripPackageModel$$1;
    }

    @Override
    public OutstationCabOptionModel.TripPackageModel getParcel() {
        // This is the wrapped instance, either passed in or rebuilt by CREATOR.
        return tripPackageModel$$2;
    }
}
