/*
 * Parcels a SlotDetail: its name, the int nextSlotDiff, and a list of SlotInfo entries handed to
 * SlotInfo$$Parcelable with the same IdentityCollection. An object already written earlier in the
 * same pass is reduced to its identity number, and read returns the same instance for it. Both
 * directions must follow the order name, nextSlotDiff, count, entries.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class SlotDetail$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<SlotDetail> {
    public static final SlotDetail$$Parcelable.Creator<SlotDetail$$Parcelable> CREATOR = new Creator<SlotDetail$$Parcelable>() {
        public SlotDetail$$Parcelable createFromParcel(Parcel parcel) {
            return new SlotDetail$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SlotDetail$$Parcelable[] newArray(int size) {
            return new SlotDetail$$Parcelable[size];
        }
    };
    private SlotDetail wrapped;

    public SlotDetail$$Parcelable(SlotDetail visiting) {
        wrapped = visiting;
    }

    public static SlotDetail read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved identity means the reader has come back to a SlotDetail whose fields are
            // still being filled, and the code throws rather than returning a partial object.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SlotDetail) identityMap.get(identity);
        }
        int reservedIdentity = identityMap.reserve();
        SlotDetail slotDetail = new SlotDetail();
        identityMap.put(reservedIdentity, slotDetail);
        slotDetail.slotName = parcel.readString();
        slotDetail.nextSlotDiff = parcel.readInt();
        int count = parcel.readInt();
        // A count of -1 restores a null pickupTimings, while 0 gives an empty ArrayList, so null
        // and empty stay distinct. For three timings the parcel holds 3 followed by three SlotInfo
        // records.
        List list = count >= 0 ? new ArrayList(count) : null;
        slotDetail.pickupTimings = list;
        for (int i = 0; i < count; i++) {
            list.add(SlotInfo$$Parcelable.read(parcel, identityMap));
        }
        identityMap.put(identity, slotDetail);
        return slotDetail;
    }

    public static void write(SlotDetail slotDetail, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(slotDetail);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(slotDetail));
        parcel.writeString(slotDetail.slotName);
        parcel.writeInt(slotDetail.nextSlotDiff);
        // Returning after -1 is fine only because pickupTimings is the last field, so nothing
        // follows it in the layout.
        if (slotDetail.pickupTimings == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(slotDetail.pickupTimings.size());
        for (SlotInfo slotInfo : slotDetail.pickupTimings) {
            SlotInfo$$Parcelable.write(slotInfo, parcel, flags, identityMap);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public SlotDetail getParcel() {
        return wrapped;
    }
}
