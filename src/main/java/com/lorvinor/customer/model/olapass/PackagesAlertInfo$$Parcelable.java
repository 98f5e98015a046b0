/*
 * Carries a PackagesAlertInfo through an Android Parcel as an identity number followed by three
 * strings. AutoRenewInfo$$Parcelable calls it with that wrapper's IdentityCollection, so the alert
 * shares its numbering. Used on its own, CREATOR and writeToParcel each begin with an empty
 * collection, so identities never carry over between separate parcels.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PackagesAlertInfo$$Parcelable implements Parcelable, ParcelWrapper<PackagesAlertInfo> {
    private PackagesAlertInfo packagesAlertInfo$$0;

    public static final Parcelable.Creator<PackagesAlertInfo$$Parcelable> CREATOR = new Parcelable.Creator<PackagesAlertInfo$$Parcelable>() {
        @Override
        public PackagesAlertInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new PackagesAlertInfo$$Parcelable(PackagesAlertInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PackagesAlertInfo$$Parcelable[] newArray(int size) {
            return new PackagesAlertInfo$$Parcelable[size];
        }
    };

    /**
     * The wrapped instance is held as given and returned by getParcel.
     */
    public PackagesAlertInfo$$Parcelable(PackagesAlertInfo packagesAlertInfo) {
        this.packagesAlertInfo$$0 = packagesAlertInfo;
    }

    public static PackagesAlertInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A number seen before returns the stored alert, unless its slot is still only reserved,
        // which signals a self-referencing loop and throws ParcelerRuntimeException.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PackagesAlertInfo) identityMap.get(identity);
        }
        // Reserve a slot first so nested references to this instance can be resolved
        int reservation = identityMap.reserve();
        PackagesAlertInfo packagesAlertInfo = new PackagesAlertInfo();
        identityMap.put(reservation, packagesAlertInfo);
        // The order of text, call-to-action, then title must stay in step with write.
        packagesAlertInfo.alertText = parcel.readString();
        packagesAlertInfo.alertCta = parcel.readString();
        packagesAlertInfo.alertTitle = parcel.readString();
        identityMap.put(identity, packagesAlertInfo);
        return packagesAlertInfo;
    }

    public static void write(PackagesAlertInfo packagesAlertInfo, Parcel parcel, int i, IdentityCollection identityMap) {
        int identity = identityMap.getKey(packagesAlertInfo);
        // A repeat of an already written alert writes only its number and none of the strings.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(packagesAlertInfo));
            parcel.writeString(packagesAlertInfo.alertText);
            parcel.writeString(packagesAlertInfo.alertCta);
            parcel.writeString(packagesAlertInfo.alertTitle);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(this.packagesAlertInfo$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public PackagesAlertInfo getParcel() {
        return this.packagesAlertInfo$$0;
    }
}
