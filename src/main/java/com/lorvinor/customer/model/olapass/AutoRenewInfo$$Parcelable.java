/*
 * Moves an AutoRenewInfo across Android Parcels by wrapping it for the Parcelable API and
 * delegating to the static read and write pair. writeToParcel and CREATOR.createFromParcel each
 * start a fresh IdentityCollection, which numbers every instance so one met twice is written once
 * and then referred to by number. The nested PackagesAlertInfo goes through its own wrapper with
 * that same collection, so numbering spans the whole object graph. read must consume exactly what
 * write produced, in the same order.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AutoRenewInfo$$Parcelable implements Parcelable, ParcelWrapper<AutoRenewInfo> {
    private AutoRenewInfo autoRenewInfo$$0;

    public static final Parcelable.Creator<AutoRenewInfo$$Parcelable> CREATOR = new Parcelable.Creator<AutoRenewInfo$$Parcelable>() {
        @Override
        public AutoRenewInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new AutoRenewInfo$$Parcelable(AutoRenewInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public AutoRenewInfo$$Parcelable[] newArray(int size) {
            return new AutoRenewInfo$$Parcelable[size];
        }
    };

    public AutoRenewInfo$$Parcelable(AutoRenewInfo autoRenewInfo) {
        this.autoRenewInfo$$0 = autoRenewInfo;
    }

    /**
     * Reads the identity number first. A number already in the map returns the earlier instance
     * without reading any fields. A number whose slot is still only reserved means a cycle that
     * cannot be rebuilt, so it throws.
     */
    public static AutoRenewInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AutoRenewInfo) identityMap.get(identity);
        }
        // Reserve a slot first so nested references to this instance can be resolved
        int reservation = identityMap.reserve();
        AutoRenewInfo autoRenewInfo = new AutoRenewInfo();
        identityMap.put(reservation, autoRenewInfo);
        autoRenewInfo.footerText = parcel.readString();
        autoRenewInfo.alertInfo = PackagesAlertInfo$$Parcelable.read(parcel, identityMap);
        // Booleans travel as ints, and only 1 reads as true, so the 1/0 that write emits
        // round-trips and any other value becomes false.
        autoRenewInfo.isAutoRenewOn = parcel.readInt() == 1;
        identityMap.put(identity, autoRenewInfo);
        return autoRenewInfo;
    }

    public static void write(AutoRenewInfo autoRenewInfo, Parcel parcel, int i, IdentityCollection identityMap) {
        // getKey gives -1 for an instance this pass has not written yet. In that case put assigns
        // a new number, which goes out before the fields; otherwise only the known number is
        // written.
        int identity = identityMap.getKey(autoRenewInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(autoRenewInfo));
            parcel.writeString(autoRenewInfo.footerText);
            PackagesAlertInfo$$Parcelable.write(autoRenewInfo.alertInfo, parcel, i, identityMap);
            parcel.writeInt(autoRenewInfo.isAutoRenewOn ? 1 : 0);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(this.autoRenewInfo$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AutoRenewInfo getParcel() {
        return this.autoRenewInfo$$0;
    }
}
