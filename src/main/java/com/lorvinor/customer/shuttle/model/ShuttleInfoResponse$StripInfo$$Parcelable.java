/*
 * Wraps a StripInfo so it can travel in an Android Parcel. writeToParcel and CREATOR both hand off
 * to the static write and read methods, and each call starts a fresh IdentityCollection. write
 * emits an integer identity followed by the five string fields in a fixed order, and read consumes
 * them in that same order, so the two sequences must always change together. The identity map lets
 * a StripInfo already seen in the same pass be written as just its key and restored as the same
 * object.
 */
package com.lorvinor.customer.shuttle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.shuttle.model.ShuttleInfoResponse.StripInfo;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ShuttleInfoResponse$StripInfo$$Parcelable implements Parcelable, ParcelWrapper<StripInfo> {
    private StripInfo stripInfo;

    /**
     * Required by the Parcelable contract; every unparcel starts a new IdentityCollection, so
     * identities resolve only within that one parcel.
     */
    public static final Creator<ShuttleInfoResponse$StripInfo$$Parcelable> CREATOR = new Creator<ShuttleInfoResponse$StripInfo$$Parcelable>() {
        public ShuttleInfoResponse$StripInfo$$Parcelable createFromParcel(Parcel source) {
            return new ShuttleInfoResponse$StripInfo$$Parcelable(ShuttleInfoResponse$StripInfo$$Parcelable.read(source, new IdentityCollection()));
        }

        public ShuttleInfoResponse$StripInfo$$Parcelable[] newArray(int size) {
            return new ShuttleInfoResponse$StripInfo$$Parcelable[size];
        }
    };

    public ShuttleInfoResponse$StripInfo$$Parcelable(StripInfo info) {
        this.stripInfo = info;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.stripInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * A known instance is written as its key alone. Otherwise put assigns a new key, which is
     * written ahead of the fields so read can register the object under it.
     */
    public static void write(StripInfo info, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(info);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(info));
        parcel.writeString(info.ctaText);
        parcel.writeString(info.detailsText);
        parcel.writeString(info.actionUrl);
        parcel.writeString(info.icon);
        parcel.writeString(info.action);
    }

    /**
     * The leading int decides the path: a known identity returns the stored object, while an
     * unseen one is followed by the five strings in write's order.
     */
    public static StripInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        StripInfo result;
        if (identityMap.containsKey(identity)) {
            // A reserved slot that is not yet filled means the identity points back to an object
            // still under construction, so there is nothing complete to return.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (StripInfo) identityMap.get(identity);
        }
        // Reserve a slot before filling the instance, then register it under the read identity
        int reservation = identityMap.reserve();
        StripInfo info = new StripInfo();
        identityMap.put(reservation, info);
        info.ctaText = parcel.readString();
        info.detailsText = parcel.readString();
        info.actionUrl = parcel.readString();
        info.icon = parcel.readString();
        info.action = parcel.readString();
        result = info;
        // Registering under the read identity makes later references in the same parcel resolve to
        // this exact instance.
        identityMap.put(identity, result);
        return result;
    }

    public StripInfo getParcel() {
        return this.stripInfo;
    }
}
