/*
 * Parcels a SlotType, which holds a string-keyed map of pickup SlotDetail entries and a list of
 * DropSlotDetail entries. The map is written as its size followed by key/value pairs, and the list
 * as its count followed by its entries. Each element goes to its own $$Parcelable class with the
 * shared IdentityCollection. On read the map is always rebuilt as a HashMap and the list as an
 * ArrayList, whatever types the original held, and -1 restores null for either.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class SlotType$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<SlotType> {
    public static final SlotType$$Parcelable.Creator<SlotType$$Parcelable> CREATOR = new Creator<SlotType$$Parcelable>() {
        public SlotType$$Parcelable createFromParcel(Parcel parcel) {
            return new SlotType$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SlotType$$Parcelable[] newArray(int size) {
            return new SlotType$$Parcelable[size];
        }
    };
    private SlotType wrapped;

    public SlotType$$Parcelable(SlotType visiting) {
        wrapped = visiting;
    }

    public static SlotType read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SlotType) identityMap.get(identity);
        }
        int reservedIdentity = identityMap.reserve();
        SlotType slotType = new SlotType();
        identityMap.put(reservedIdentity, slotType);
        Map map;
        int size = parcel.readInt();
        if (size < 0) {
            map = null;
        } else {
            // Entries arrive in whatever order the writer's map iterated them, and landing in a
            // HashMap does not keep that order. Each key string is read before its SlotDetail,
            // matching write.
            map = new HashMap(org.parceler.MapsUtil.initialHashMapCapacity(size));
            for (int i = 0; i < size; i++) {
                map.put(parcel.readString(), SlotDetail$$Parcelable.read(parcel, identityMap));
            }
        }
        slotType.pickupSlots = map;
        List list;
        int count = parcel.readInt();
        // A null dropSlots is the last value write emits, so -1 here ends this record.
        if (count < 0) {
            list = null;
        } else {
            list = new ArrayList(count);
            for (int i2 = 0; i2 < count; i2++) {
                list.add(DropSlotDetail$$Parcelable.read(parcel, identityMap));
            }
        }
        slotType.dropSlots = list;
        identityMap.put(identity, slotType);
        return slotType;
    }

    public static void write(SlotType slotType, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(slotType);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(slotType));
        // Unlike dropSlots below, a null map must not return early, because dropSlots still has to
        // be written after it; returning here would leave read expecting a count that never
        // arrives.
        if (slotType.pickupSlots == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(slotType.pickupSlots.size());
            for (Map.Entry entry : slotType.pickupSlots.entrySet()) {
                // Example: a map {"am": s1} writes 1, then "am", then s1's record. The casts rely
                // on the declared Map<String, SlotDetail> type.
                parcel.writeString((String) entry.getKey());
                SlotDetail$$Parcelable.write((SlotDetail) entry.getValue(), parcel, flags, identityMap);
            }
        }
        if (slotType.dropSlots == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(slotType.dropSlots.size());
        for (DropSlotDetail dropSlotDetail : slotType.dropSlots) {
            DropSlotDetail$$Parcelable.write(dropSlotDetail, parcel, flags, identityMap);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public SlotType getParcel() {
        return wrapped;
    }
}
