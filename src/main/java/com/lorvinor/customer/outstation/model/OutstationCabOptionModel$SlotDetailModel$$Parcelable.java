/*
 * Serializes a SlotDetailModel into an Android Parcel and back: slotName, then the timings list
 * with a count prefix, then nextSlotDiff. Each SlotInfo in timings is handed to
 * SlotInfo$$Parcelable together with the same IdentityCollection. An instance that appears twice
 * in one write is therefore written once and referred to by key after that. The static write and
 * read must keep the same field order, because read consumes values by position.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class OutstationCabOptionModel$SlotDetailModel$$Parcelable implements Parcelable, ParcelWrapper<OutstationCabOptionModel.SlotDetailModel> {
    private OutstationCabOptionModel.SlotDetailModel slotDetailModel$$2;

    public static final Parcelable.Creator<OutstationCabOptionModel$SlotDetailModel$$Parcelable> CREATOR = new Parcelable.Creator<OutstationCabOptionModel$SlotDetailModel$$Parcelable>() {
        @Override
        public OutstationCabOptionModel$SlotDetailModel$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Every top-level read starts with a new, empty IdentityCollection.
            return new OutstationCabOptionModel$SlotDetailModel$$Parcelable(OutstationCabOptionModel$SlotDetailModel$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public OutstationCabOptionModel$SlotDetailModel$$Parcelable[] newArray(int size) {
            return new OutstationCabOptionModel$SlotDetailModel$$Parcelable[size];
        }
    };

    public OutstationCabOptionModel$SlotDetailModel$$Parcelable(OutstationCabOptionModel.SlotDetailModel slotDetailModel$$2) {
        this.slotDetailModel$$2 = slotDetailModel$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // The collection is new and empty, so the wrapped model itself is always written in full.
        write(slotDetailModel$$2, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(OutstationCabOptionModel.SlotDetailModel slotDetailModel$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$1) {
        // getKey returns -1 for an instance not yet written in this call. Any other value means
        // only that key goes into the parcel.
        int identity = identity$$1.getKey(slotDetailModel$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
            return;
        }
        parcel$$1.writeInt(identity$$1.put(slotDetailModel$$1));
        parcel$$1.writeString(slotDetailModel$$1.slotName);
        // -1 marks a null list. An empty list writes 0 and reads back as an empty ArrayList.
        // Example: two timings write 2, followed by two SlotInfo records.
        if (slotDetailModel$$1.timings == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(slotDetailModel$$1.timings.size());
            for (SlotInfo slotInfo$$1 : slotDetailModel$$1.timings) {
                SlotInfo$$Parcelable.write(slotInfo$$1, parcel$$1, flags, identity$$1);
            }
        }
        // The int goes after the list, so read picks it up only once every SlotInfo record has
        // been consumed.
        parcel$$1.writeInt(slotDetailModel$$1.nextSlotDiff);
    }

    /**
     * Reads fields in the order write emitted them. When identity$$3.containsKey(identity) is true it
     * returns without reading any field.
     */
    public static OutstationCabOptionModel.SlotDetailModel read(Parcel parcel$$4, IdentityCollection identity$$3) {
        ArrayList<SlotInfo> list$$1;
        int identity = parcel$$4.readInt();
        if (identity$$3.containsKey(identity)) {
            // If the key is still marked reserved, the code throws instead of returning the entry.
            if (identity$$3.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OutstationCabOptionModel.SlotDetailModel) identity$$3.get(identity);
        }
        int key = identity$$3.reserve();
        OutstationCabOptionModel.SlotDetailModel slotDetailModel$$1 = new OutstationCabOptionModel.SlotDetailModel();
        // The empty instance is registered under the reserved key before the timings are read.
        identity$$3.put(key, slotDetailModel$$1);
        slotDetailModel$$1.slotName = parcel$$4.readString();
        int list = parcel$$4.readInt();
        if (list < 0) {
            list$$1 = null;
        } else {
            list$$1 = new ArrayList<SlotInfo>(list);
            for (int i$$2 = 0; i$$2 < list; i$$2++) {
                // Nested reads share identity$$3, so a SlotInfo key seen earlier returns the
                // instance already built.
                list$$1.add(SlotInfo$$Parcelable.read(parcel$$4, identity$$3));
            }
        }
        slotDetailModel$$1.timings = list$$1;
        slotDetailModel$$1.nextSlotDiff = parcel$$4.readInt();
        // The instance is registered under the key taken from the parcel, so later references to
        // that key in the same read return this object.
        identity$$3.put(identity, slotDetailModel$$1);
        return slotDetailModel$$1;
    }

    @Override
    public OutstationCabOptionModel.SlotDetailModel getParcel() {
        // This is the constructor argument, or the model CREATOR rebuilt.
        return slotDetailModel$$2;
    }
}
