/*
 * Flattens a SosData into an Android Parcel and rebuilds it, reading and writing its private
 * fields reflectively through Parceler's InjectionUtil. Each object is preceded by an identity
 * number from an IdentityCollection. An instance already written in the same pass is stored as
 * just that number and restored as the same object. write and read must handle the fields in
 * exactly the same order, since a Parcel carries no field names.
 */
package yoda.sos.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class SosData$$Parcelable implements Parcelable, ParcelWrapper<SosData> {

    private SosData sosData$$0;

    /**
     * Android uses CREATOR to rebuild the wrapper; each read starts with an empty identity
     * collection, matching the fresh one that writeToParcel uses.
     */
    public static final Parcelable.Creator<SosData$$Parcelable> CREATOR = new Creator<SosData$$Parcelable>() {
        public SosData$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new SosData$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        public SosData$$Parcelable[] newArray(int size) {
            return new SosData$$Parcelable[size];
        }
    };

    public SosData$$Parcelable(SosData sosData$$2) {
        sosData$$0 = sosData$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(sosData$$0, parcel$$1, flags, new IdentityCollection());
    }

    /**
     * For a first-seen instance the layout is: identity, then notifyContacts and
     * hasEmergencyContacts as 1 or 0, then stateId, then action, source, categoryId and bookingId
     * as strings. A repeat instance is written as its identity alone.
     */
    public static void write(SosData sosData$$1, Parcel parcel$$2, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(sosData$$1);
        // A result of -1 from getKey marks an instance not yet written in this pass.
        if (identity$$0 != -1) {
            parcel$$2.writeInt(identity$$0);
        } else {
            parcel$$2.writeInt(identityMap$$0.put(sosData$$1));
            parcel$$2.writeInt((Boolean) InjectionUtil.getField(Boolean.TYPE, SosData.class, sosData$$1, "notifyContacts") ? 1 : 0);
            parcel$$2.writeInt((Boolean)InjectionUtil.getField(Boolean.TYPE, SosData.class, sosData$$1, "hasEmergencyContacts") ? 1 : 0);
            parcel$$2.writeInt((Integer) InjectionUtil.getField(Integer.TYPE, SosData.class, sosData$$1, "stateId"));
            parcel$$2.writeString((String) InjectionUtil.getField(String.class, SosData.class, sosData$$1, "action"));
            parcel$$2.writeString((String) InjectionUtil.getField(String.class, SosData.class, sosData$$1, "source"));
            parcel$$2.writeString((String) InjectionUtil.getField(String.class, SosData.class, sosData$$1, "categoryId"));
            parcel$$2.writeString((String) InjectionUtil.getField(String.class, SosData.class, sosData$$1, "bookingId"));
        }
    }

    public SosData getParcel() {
        return sosData$$0;
    }

    public static SosData read(Parcel parcel$$5, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$5.readInt();
        if (identityMap$$2.containsKey(identity$$2)) {
            // A known but still reserved identity signals an instance loop, and reading stops with
            // ParcelerRuntimeException instead of returning a half-built object.
            if (identityMap$$2.isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (SosData) identityMap$$2.get(identity$$2);
            }
        } else {
            // The new instance is registered under a reserved key before its fields are read. It
            // is stored under the parcel's identity only after all seven fields are set.
            int key = identityMap$$2.reserve();
            SosData sosData$$4 = new SosData();
            identityMap$$2.put(key, sosData$$4);
            // A boolean reads back as true only for exactly 1, mirroring the 1/0 written by write.
            InjectionUtil.setField(SosData.class, sosData$$4, "notifyContacts", parcel$$5.readInt() == 1);
            InjectionUtil.setField(SosData.class, sosData$$4, "hasEmergencyContacts", parcel$$5.readInt() == 1);
            InjectionUtil.setField(SosData.class, sosData$$4, "stateId", parcel$$5.readInt());
            InjectionUtil.setField(SosData.class, sosData$$4, "action", parcel$$5.readString());
            InjectionUtil.setField(SosData.class, sosData$$4, "source", parcel$$5.readString());
            InjectionUtil.setField(SosData.class, sosData$$4, "categoryId", parcel$$5.readString());
            InjectionUtil.setField(SosData.class, sosData$$4, "bookingId", parcel$$5.readString());
            identityMap$$2.put(identity$$2, sosData$$4);
            return sosData$$4;
        }
    }
}
