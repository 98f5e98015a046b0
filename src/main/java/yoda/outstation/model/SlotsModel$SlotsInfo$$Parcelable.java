/*
 * Flattens a SlotsModel.SlotsInfo into an Android Parcel and rebuilds it, for Parceler. write and
 * read must agree on one layout: an identity id, then startTime and endTime as longs. The
 * IdentityCollection passed through both lets an instance met twice in one object graph be written
 * once and read back as the same object.
 */
package yoda.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class SlotsModel$SlotsInfo$$Parcelable implements Parcelable, ParcelWrapper<SlotsModel.SlotsInfo> {

    private SlotsModel.SlotsInfo slotsInfo$$0;

    /**
     * Each read from CREATOR starts with a fresh IdentityCollection, so ids only have meaning
     * within one parcel.
     */
    public static final Creator<SlotsModel$SlotsInfo$$Parcelable> CREATOR = new Creator<SlotsModel$SlotsInfo$$Parcelable>() {
        public SlotsModel$SlotsInfo$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new SlotsModel$SlotsInfo$$Parcelable(SlotsModel$SlotsInfo$$Parcelable.read(parcel$$1, new IdentityCollection()));
        }

        public SlotsModel$SlotsInfo$$Parcelable[] newArray(int size) {
            return new SlotsModel$SlotsInfo$$Parcelable[size];
        }
    };

    public SlotsModel$SlotsInfo$$Parcelable(SlotsModel.SlotsInfo slotsInfo$$2) {
        slotsInfo$$0 = slotsInfo$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(slotsInfo$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * getKey returns -1 for an instance not yet written. put then assigns it an id, which is
     * written before the two fields. A repeated instance writes only its id, so its fields appear
     * once per graph.
     */
    public static void write(SlotsModel.SlotsInfo slotsInfo$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
        int slotsInfoId$$1 = identityMap$$1.getKey(slotsInfo$$1);
        if (slotsInfoId$$1 != -1) {
            parcel$$1.writeInt(slotsInfoId$$1);
            return;
        }
        parcel$$1.writeInt(identityMap$$1.put(slotsInfo$$1));
        parcel$$1.writeLong(slotsInfo$$1.startTime);
        parcel$$1.writeLong(slotsInfo$$1.endTime);
    }

    /**
     * An id already in the collection returns the stored instance without reading any fields. If
     * that id is still only reserved, the object is still being built, and reading fails with
     * ParcelerRuntimeException. Fields are read in the order write wrote them, startTime first.
     */
    public static SlotsModel.SlotsInfo read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int id$$1 = parcel$$2.readInt();
        if (identityMap$$2.containsKey(id$$1)) {
            if (identityMap$$2.isReserved(id$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SlotsModel.SlotsInfo) identityMap$$2.get(id$$1);
        }
        int newId$$1 = identityMap$$2.reserve();
        SlotsModel.SlotsInfo slotsInfo$$3 = new SlotsModel.SlotsInfo();
        identityMap$$2.put(newId$$1, slotsInfo$$3);
        slotsInfo$$3.startTime = parcel$$2.readLong();
        slotsInfo$$3.endTime = parcel$$2.readLong();
        identityMap$$2.put(id$$1, slotsInfo$$3);
        return slotsInfo$$3;
    }

    public SlotsModel.SlotsInfo getParcel() {
        return slotsInfo$$0;
    }
}
