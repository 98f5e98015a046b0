/*
 * Turns a LocationData into a flat Android Parcel and back, using Parceler's IdentityCollection so
 * that one instance written twice into the same parcel comes back as one shared instance.
 * writeToParcel and the CREATOR each start a fresh IdentityCollection and call the static write or
 * read. Other generated wrappers can call these with their own collection when LocationData is
 * nested. write emits an identity key and then every field in a fixed order, and read must consume
 * them in exactly that order. Adding, removing or reordering a field in one method without the
 * other shifts every later value.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.ui.search.SearchLocationType;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.rearch.models.SavedAddressMetaData;

public class LocationData$$Parcelable implements Parcelable, ParcelWrapper<LocationData> {

    /**
     * Android finds this public static field by name to rebuild the wrapper, and each parcel read
     * gets its own IdentityCollection.
     */
    public static final Parcelable.Creator<LocationData$$Parcelable> CREATOR = new Creator<LocationData$$Parcelable>() {
        @Override
        public LocationData$$Parcelable createFromParcel(Parcel parcel) {
            return new LocationData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public LocationData$$Parcelable[] newArray(int size) {
            return new LocationData$$Parcelable[size];
        }
    };
    /**
     * The wrapped instance, returned by getParcel and written by writeToParcel.
     */
    private LocationData locationData$$0;

    public LocationData$$Parcelable(LocationData locationData$$2) {
        locationData$$0 = locationData$$2;
    }

    /**
     * Reads the identity key first. A key already in the collection refers to an instance built
     * earlier from this same parcel and is returned as is. A key that is still reserved means that
     * instance is only partly built, and reading stops with an exception.
     */
    public static LocationData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (LocationData) identityCollection.get(identity);
        }
        // Putting the new object into its reserved slot before any field is read lets a nested
        // read of the same identity return this partly filled instance.
        int reservation = identityCollection.reserve();
        LocationData locationData = new LocationData();
        identityCollection.put(reservation, locationData);
        // Booleans travel as ints, and only 1 reads back as true, matching the 1 or 0 that write
        // emits.
        locationData.outstationAsapZone = (parcel.readInt() == 1);
        locationData.mSerialId = parcel.readString();
        locationData.houseNumber = parcel.readString();
        locationData.accuracy = parcel.readFloat();
        locationData.zonePointIndex = parcel.readInt();
        // A null name gives a null type. A name that no SearchLocationType constant has makes
        // Enum.valueOf throw IllegalArgumentException.
        String string = parcel.readString();
        SearchLocationType type = null;
        if (string != null) {
            type = Enum.valueOf(SearchLocationType.class, string);
        }
        locationData.type = type;
        locationData.addressLabel = parcel.readString();
        locationData.mRecentType = parcel.readString();
        // readParcelable gives null where write stored null; this wrapper's class loader is used
        // to find the concrete Parcelable class.
        locationData.savedAddressMetaData = ((SavedAddressMetaData) parcel.readParcelable(LocationData$$Parcelable.class.getClassLoader()));
        locationData.mUid = parcel.readString();
        locationData.mApiVersion = parcel.readString();
        locationData.zonePointId = parcel.readString();
        locationData.entityName = parcel.readString();
        locationData.mLatLng = ((LatLng) parcel.readParcelable(LocationData$$Parcelable.class.getClassLoader()));
        locationData.entityMobile = parcel.readString();
        locationData.zoneId = parcel.readString();
        locationData.mDropTime = parcel.readString();
        locationData.landmark = parcel.readString();
        locationData.isFavourite = (parcel.readInt() == 1);
        locationData.resultType = parcel.readString();
        locationData.initValue = (parcel.readInt() == 1);
        locationData.mStopStatus = parcel.readString();
        locationData.isSoftAllocationAutoEnabled = (parcel.readInt() == 1);
        // A length of -1 is how write marks a null array, and zero gives an empty array. A
        // positive count is followed by that many strings, so 2, "a", "b" rebuilds {"a", "b"}.
        int typesLength = parcel.readInt();
        String[] types = null;
        if (typesLength >= 0) {
            types = new String[typesLength];
            for (int i = 0; i < typesLength; ++i) {
                types[i] = parcel.readString();
            }
        }
        locationData.types = types;
        locationData.mScore = parcel.readString();
        locationData.favouriteType = parcel.readString();
        locationData.mId = parcel.readString();
        locationData.mPlaceId = parcel.readString();
        locationData.mAddress = parcel.readString();
        locationData.isPopular = (parcel.readInt() == 1);
        locationData.mIsNoteEditable = (parcel.readInt() == 1);
        locationData.manualPickupType = parcel.readString();
        locationData.time = parcel.readLong();
        locationData.mName = parcel.readString();
        locationData.isSnappedLocation = (parcel.readInt() == 1);
        locationData.parentZoneId = parcel.readInt();
        locationData.mPlaceType = parcel.readString();
        // Storing the finished object under the written identity too keeps later back-references
        // to this key pointing at it.
        identityCollection.put(identity, locationData);
        return locationData;
    }

    /**
     * An instance already in the collection is written as its existing key alone. Otherwise put
     * assigns a new key, which is written before the fields so read sees the key first.
     */
    public static void write(LocationData locationData, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(locationData);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityCollection.put(locationData));
            parcel.writeInt(locationData.outstationAsapZone ? 1 : 0);
            parcel.writeString(locationData.mSerialId);
            parcel.writeString(locationData.houseNumber);
            parcel.writeFloat(locationData.accuracy);
            parcel.writeInt(locationData.zonePointIndex);
            // The enum is written by name(), so renaming a SearchLocationType constant breaks reading
            // parcels that hold the old name.
            SearchLocationType type = locationData.type;
            String s = null;
            if (type != null) {
                s = type.name();
            }
            parcel.writeString(s);
            parcel.writeString(locationData.addressLabel);
            parcel.writeString(locationData.mRecentType);
            parcel.writeParcelable(locationData.savedAddressMetaData, flags);
            parcel.writeString(locationData.mUid);
            parcel.writeString(locationData.mApiVersion);
            parcel.writeString(locationData.zonePointId);
            parcel.writeString(locationData.entityName);
            parcel.writeParcelable(locationData.mLatLng, flags);
            parcel.writeString(locationData.entityMobile);
            parcel.writeString(locationData.zoneId);
            parcel.writeString(locationData.mDropTime);
            parcel.writeString(locationData.landmark);
            parcel.writeInt(locationData.isFavourite ? 1 : 0);
            parcel.writeString(locationData.resultType);
            parcel.writeInt(locationData.initValue ? 1 : 0);
            parcel.writeString(locationData.mStopStatus);
            parcel.writeInt(locationData.isSoftAllocationAutoEnabled ? 1 : 0);
            // -1 stands for a null array, and read turns it back into null rather than an empty
            // array.
            if (locationData.types == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(locationData.types.length);
                String[] types;
                for (int length = (types = locationData.types).length, i = 0; i < length; ++i) {
                    final String string = types[i];
                    parcel.writeString(string);
                }
            }
            parcel.writeString(locationData.mScore);
            parcel.writeString(locationData.favouriteType);
            parcel.writeString(locationData.mId);
            parcel.writeString(locationData.mPlaceId);
            parcel.writeString(locationData.mAddress);
            parcel.writeInt(locationData.isPopular ? 1 : 0);
            parcel.writeInt(locationData.mIsNoteEditable ? 1 : 0);
            parcel.writeString(locationData.manualPickupType);
            parcel.writeLong(locationData.time);
            parcel.writeString(locationData.mName);
            parcel.writeInt(locationData.isSnappedLocation ? 1 : 0);
            parcel.writeInt(locationData.parentZoneId);
            parcel.writeString(locationData.mPlaceType);
        }
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public LocationData getParcel() {
        return locationData$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection per call means shared instances are only detected within this
        // one write.
        write(locationData$$0, parcel, flags, new IdentityCollection());
    }

}
