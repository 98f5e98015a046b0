/*
 * Flattens a SlotsModel.Timings, whose only state is a map from string keys to SlotsInfo, into a
 * Parcel and back for Parceler. The layout is an identity id, then an entry count (-1 for a null
 * map), then each key followed by its SlotsInfo as the SlotsInfo wrapper writes it. The same
 * IdentityCollection is passed into the SlotsInfo write and read, so a SlotsInfo shared by two
 * keys is stored once and read back as one instance.
 */
package yoda.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;

public class SlotsModel$Timings$$Parcelable implements Parcelable, ParcelWrapper<SlotsModel.Timings> {

    private SlotsModel.Timings timings$$0;

    public static final Creator<SlotsModel$Timings$$Parcelable> CREATOR = new Creator<SlotsModel$Timings$$Parcelable>() {
        public SlotsModel$Timings$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new SlotsModel$Timings$$Parcelable(SlotsModel$Timings$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public SlotsModel$Timings$$Parcelable[] newArray(int size) {
            return new SlotsModel$Timings$$Parcelable[size];
        }
    };

    public SlotsModel$Timings$$Parcelable(SlotsModel.Timings timings$$2) {
        timings$$0 = timings$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(timings$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Example: a map {"a": s, "b": s} holding the same s writes the Timings id, 2, "a", s's id,
     * start, end, "b", and then only s's id again. A Timings already written earlier in the graph
     * writes just its id.
     */
    public static void write(SlotsModel.Timings timings$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
        int timingsId$$1 = identityMap$$1.getKey(timings$$1);
        if (timingsId$$1 != -1) {
            parcel$$1.writeInt(timingsId$$1);
            return;
        }
        parcel$$1.writeInt(identityMap$$1.put(timings$$1));
        Map<String, SlotsModel.SlotsInfo> map$$1 = timings$$1.slotsInfo;
        if (map$$1 == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(map$$1.size());
            // The map's iteration order sets the entry order in the parcel. read puts the entries
            // into a HashMap, so the rebuilt map does not keep any ordering the written map had.
            for (Map.Entry<String, SlotsModel.SlotsInfo> entry$$1 : timings$$1.slotsInfo.entrySet()) {
                parcel$$1.writeString(entry$$1.getKey());
                SlotsModel$SlotsInfo$$Parcelable.write(entry$$1.getValue(), parcel$$1, flags, identityMap$$1);
            }
        }
    }

    /**
     * Mirrors write: a known id returns the cached Timings, and a reserved id throws. The new
     * Timings is registered before its map is read, so nested reads that refer back to it can find
     * it.
     */
    public static SlotsModel.Timings read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        Map<String, SlotsModel.SlotsInfo> map$$3;
        int id$$1 = parcel$$2.readInt();
        if (identityMap$$2.containsKey(id$$1)) {
            if (identityMap$$2.isReserved(id$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SlotsModel.Timings) identityMap$$2.get(id$$1);
        }
        int newId$$1 = identityMap$$2.reserve();
        SlotsModel.Timings timings$$3 = new SlotsModel.Timings();
        identityMap$$2.put(newId$$1, timings$$3);
        // a negative count marks a null map
        int count$$1 = parcel$$2.readInt();
        if (count$$1 < 0) {
            map$$3 = null;
        } else {
            // MapsUtil sizes the HashMap from the entry count. A count of 0 gives an empty map,
            // not null.
            map$$3 = new HashMap<>(MapsUtil.initialHashMapCapacity(count$$1));
            for (int i$$0 = 0; i$$0 < count$$1; i$$0++) {
                // The key is read before its value, matching the write order. Swapping the two
                // would shift every later read.
                map$$3.put(parcel$$2.readString(), SlotsModel$SlotsInfo$$Parcelable.read(parcel$$2, identityMap$$2));
            }
        }
        timings$$3.slotsInfo = map$$3;
        identityMap$$2.put(id$$1, timings$$3);
        return timings$$3;
    }

    public SlotsModel.Timings getParcel() {
        return timings$$0;
    }
}
