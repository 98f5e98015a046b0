/*
 * Converts a CabModel and everything reachable from it into an Android Parcel and back, giving
 * each object an int key from Parceler's IdentityCollection. The wrapper holds one CabModel. Its
 * writeToParcel and CREATOR each start a new IdentityCollection and hand it to the static write
 * and read. Those pass the collection down to nested TripPackageModel values and to the recursive
 * sub-category CabModels. Because read consumes values by position, write and read must keep
 * exactly the same field order. A field added to CabModel has to go into both methods at the same
 * spot.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;

public class OutstationCabOptionModel$CabModel$$Parcelable implements Parcelable, ParcelWrapper<OutstationCabOptionModel.CabModel> {
    /**
     * The wrapped instance: writeToParcel serializes it, and getParcel returns it as is.
     */
    private OutstationCabOptionModel.CabModel cabModel$$2;

    public static final Parcelable.Creator<OutstationCabOptionModel$CabModel$$Parcelable> CREATOR = new Parcelable.Creator<OutstationCabOptionModel$CabModel$$Parcelable>() {
        @Override
        public OutstationCabOptionModel$CabModel$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each rebuild reads with its own empty IdentityCollection, so no instance is shared
            // between separate createFromParcel calls.
            return new OutstationCabOptionModel$CabModel$$Parcelable(OutstationCabOptionModel$CabModel$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public OutstationCabOptionModel$CabModel$$Parcelable[] newArray(int size) {
            return new OutstationCabOptionModel$CabModel$$Parcelable[size];
        }
    };

    public OutstationCabOptionModel$CabModel$$Parcelable(OutstationCabOptionModel.CabModel cabModel$$2) {
        this.cabModel$$2 = cabModel$$2;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares no special contents, such as file descriptors, under the Parcelable
        // contract.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // The collection is new and empty for each call, so the top-level CabModel is never
        // written as a bare key reference.
        write(cabModel$$2, parcel$$2, flags, new IdentityCollection());
    }

    /**
     * Writes one CabModel. When identity$$1.getKey returns anything but -1, only that int is written
     * and nothing else. Nested TripPackageModel and CabModel values are written with the same
     * identity$$1, so the whole tree shares one instance.
     */
    public static void write(OutstationCabOptionModel.CabModel cabModel$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$1) {
        int identity = identity$$1.getKey(cabModel$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
            return;
        }
        // The new key goes ahead of the fields so that read can tell a first occurrence from a
        // repeat.
        parcel$$1.writeInt(identity$$1.put(cabModel$$1));
        // Lists and maps are written with a count prefix, and -1 marks null, which read turns back
        // into null. An empty list writes 0 and reads back as an empty list. Example:
        // categoryOrder ["a","b"] writes 2, "a", "b".
        if (cabModel$$1.categoryOrder == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(cabModel$$1.categoryOrder.size());
            for (String s$$2 : cabModel$$1.categoryOrder) {
                parcel$$1.writeString(s$$2);
            }
        }
        if (cabModel$$1.fareEstimates == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(cabModel$$1.fareEstimates.size());
            // Each entry is its key string followed by the TripPackageModel record. If that
            // package instance was already written in this call, only its int key follows.
            for (Map.Entry<String, OutstationCabOptionModel.TripPackageModel> e$$2 : cabModel$$1.fareEstimates.entrySet()) {
                parcel$$1.writeString(e$$2.getKey());
                OutstationCabOptionModel$TripPackageModel$$Parcelable.write(e$$2.getValue(), parcel$$1, flags, identity$$1);
            }
        }
        parcel$$1.writeString(cabModel$$1.subCategoryText);
        parcel$$1.writeString(cabModel$$1.cabCategorySelectionTitle);
        parcel$$1.writeString(cabModel$$1.carModelText);
        parcel$$1.writeString(cabModel$$1.subCategoryId);
        parcel$$1.writeString(cabModel$$1.categoryText);
        if (cabModel$$1.subCategories == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(cabModel$$1.subCategories.size());
            for (Map.Entry<String, OutstationCabOptionModel.CabModel> e$$3 : cabModel$$1.subCategories.entrySet()) {
                parcel$$1.writeString(e$$3.getKey());
                // A CabModel already written in this call, an ancestor included, emits only its
                // key. A cycle of sub-categories therefore stops here instead of recursing without
                // end.
                write(e$$3.getValue(), parcel$$1, flags, identity$$1);
            }
        }
        parcel$$1.writeString(cabModel$$1.categoryDescription);
        parcel$$1.writeString(cabModel$$1.merchandizingText);
        // Booleans are written as 1 or 0, and read treats only 1 as true.
        parcel$$1.writeInt(cabModel$$1.isEnabled ? 1 : 0);
        parcel$$1.writeString(cabModel$$1.defaultText);
        parcel$$1.writeString(cabModel$$1.alertText);
        parcel$$1.writeString(cabModel$$1.categoryId);
        parcel$$1.writeInt(cabModel$$1.isMerchandise ? 1 : 0);
    }

    /**
     * Reads one CabModel in the order write produced it. When identity$$3.containsKey(identity) is true it
     * returns without reading any field, and it throws if identity$$3.isReserved(identity) is also true.
     */
    public static OutstationCabOptionModel.CabModel read(Parcel parcel$$4, IdentityCollection identity$$3) {
        HashMap<String, OutstationCabOptionModel.TripPackageModel> map$$1;
        HashMap<String, OutstationCabOptionModel.CabModel> map$$2;
        ArrayList<String> list$$1;
        int identity = parcel$$4.readInt();
        if (identity$$3.containsKey(identity)) {
            if (identity$$3.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OutstationCabOptionModel.CabModel) identity$$3.get(identity);
        }
        // A key is reserved and the empty instance is stored under it before any field or nested
        // object is read. It is stored again under the parcel's own key only at the end.
        int key = identity$$3.reserve();
        OutstationCabOptionModel.CabModel cabModel$$1 = new OutstationCabOptionModel.CabModel();
        identity$$3.put(key, cabModel$$1);
        int list$$2 = parcel$$4.readInt();
        // A negative count is the null marker that write emits.
        if (list$$2 < 0) {
            list$$1 = null;
        } else {
            list$$1 = new ArrayList<String>(list$$2);
            for (int i$$2 = 0; i$$2 < list$$2; i$$2++) {
                list$$1.add(parcel$$4.readString());
            }
        }
        cabModel$$1.categoryOrder = list$$1;
        int map = parcel$$4.readInt();
        if (map < 0) {
            map$$1 = null;
        } else {
            // The map is rebuilt as a HashMap, so its iteration order after reading need not match
            // the order the source map was written in.
            map$$1 = new HashMap<String, OutstationCabOptionModel.TripPackageModel>(MapsUtil.initialHashMapCapacity(map));
            for (int i$$4 = 0; i$$4 < map; i$$4++) {
                String key$$5 = parcel$$4.readString();
                OutstationCabOptionModel.TripPackageModel value$$5 = OutstationCabOptionModel$TripPackageModel$$Parcelable.read(parcel$$4, identity$$3);
                map$$1.put(key$$5, value$$5);
            }
        }
        cabModel$$1.fareEstimates = map$$1;
        cabModel$$1.subCategoryText = parcel$$4.readString();
        cabModel$$1.cabCategorySelectionTitle = parcel$$4.readString();
        cabModel$$1.carModelText = parcel$$4.readString();
        cabModel$$1.subCategoryId = parcel$$4.readString();
        cabModel$$1.categoryText = parcel$$4.readString();
        int map$$3 = parcel$$4.readInt();
        if (map$$3 < 0) {
            map$$2 = null;
        } else {
            map$$2 = new HashMap<String, OutstationCabOptionModel.CabModel>(MapsUtil.initialHashMapCapacity(map$$3));
            for (int i$$6 = 0; i$$6 < map$$3; i$$6++) {
                String key$$7 = parcel$$4.readString();
                // This is the same recursion as in write, sharing identity$$3 so that
                // sub-categories seen earlier resolve to the same instance.
                OutstationCabOptionModel.CabModel value$$7 = read(parcel$$4, identity$$3);
                map$$2.put(key$$7, value$$7);
            }
        }
        cabModel$$1.subCategories = map$$2;
        cabModel$$1.categoryDescription = parcel$$4.readString();
        cabModel$$1.merchandizingText = parcel$$4.readString();
        // The value starts true and is cleared when the stored int is anything but 1. That gives
        // the same result as the isEnabled comparison above.
        boolean merchandise = true;
        cabModel$$1.isEnabled = parcel$$4.readInt() == 1;
        cabModel$$1.defaultText = parcel$$4.readString();
        cabModel$$1.alertText = parcel$$4.readString();
        cabModel$$1.categoryId = parcel$$4.readString();
        if (parcel$$4.readInt() != 1) {
            merchandise = false;
        }
        cabModel$$1.isMerchandise = merchandise;
        // The finished instance is registered under the key read from the parcel, so later
        // references to that key resolve to this object.
        identity$$3.put(identity, cabModel$$1);
        return cabModel$$1;
    }

    @Override
    public OutstationCabOptionModel.CabModel getParcel() {
        // This is the instance passed to the constructor, or the one CREATOR built from a parcel.
        return cabModel$$2;
    }
}
