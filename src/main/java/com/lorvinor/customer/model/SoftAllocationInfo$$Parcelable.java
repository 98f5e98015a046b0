/*
 * Flattens a SoftAllocationInfo into a Parcel and rebuilds it, copying its two ints and nine
 * strings in one fixed order. writeToParcel and CREATOR each pass a fresh IdentityCollection to
 * the static write and read methods. As a result, an instance repeated within one parcel is
 * written once and read back as the same object.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SoftAllocationInfo$$Parcelable implements Parcelable, ParcelWrapper<SoftAllocationInfo> {
    private SoftAllocationInfo softAllocationInfo;

    /**
     * Android finds this field by its name CREATOR when unmarshalling; each call reads with a new
     * identity map.
     */
    public static final Creator<SoftAllocationInfo$$Parcelable> CREATOR = new Creator<SoftAllocationInfo$$Parcelable>() {
        @Override
        public SoftAllocationInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new SoftAllocationInfo$$Parcelable(SoftAllocationInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public SoftAllocationInfo$$Parcelable[] newArray(int size) {
            return new SoftAllocationInfo$$Parcelable[size];
        }
    };

    public SoftAllocationInfo$$Parcelable(SoftAllocationInfo softAllocationInfo) {
        this.softAllocationInfo = softAllocationInfo;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors or special objects are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(softAllocationInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(SoftAllocationInfo softAllocationInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key other than -1 means this instance was already written in this pass, so only that
        // key goes out.
        int identity = identityMap.getKey(softAllocationInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // From here on, the order is the wire format that read must follow, including the ints
        // timerDuration and timerFeed in first and third place.
        parcel.writeInt(identityMap.put(softAllocationInfo));
        parcel.writeInt(softAllocationInfo.timerDuration);
        parcel.writeString(softAllocationInfo.subTitle2);
        parcel.writeInt(softAllocationInfo.timerFeed);
        parcel.writeString(softAllocationInfo.supportNumber);
        parcel.writeString(softAllocationInfo.subTitle1);
        parcel.writeString(softAllocationInfo.title1);
        parcel.writeString(softAllocationInfo.title2);
        parcel.writeString(softAllocationInfo.categoryName);
        parcel.writeString(softAllocationInfo.timerText);
        parcel.writeString(softAllocationInfo.remainingTime);
        parcel.writeString(softAllocationInfo.softAllocationMessage);
    }

    @Override
    public SoftAllocationInfo getParcel() {
        // Returns the wrapped instance itself.
        return this.softAllocationInfo;
    }

    public static SoftAllocationInfo read(Parcel parcel, IdentityCollection identityMap) {
        // A repeated key returns the instance already built. A key that is still reserved would
        // mean a cycle, and reading stops with an exception.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (SoftAllocationInfo) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The new instance is registered under a reserved key before the fields are read, and
        // under the parcel's key once complete.
        int reservation = identityMap.reserve();
        SoftAllocationInfo softAllocationInfo = new SoftAllocationInfo();
        identityMap.put(reservation, softAllocationInfo);
        softAllocationInfo.timerDuration = parcel.readInt();
        softAllocationInfo.subTitle2 = parcel.readString();
        softAllocationInfo.timerFeed = parcel.readInt();
        softAllocationInfo.supportNumber = parcel.readString();
        softAllocationInfo.subTitle1 = parcel.readString();
        softAllocationInfo.title1 = parcel.readString();
        softAllocationInfo.title2 = parcel.readString();
        softAllocationInfo.categoryName = parcel.readString();
        softAllocationInfo.timerText = parcel.readString();
        softAllocationInfo.remainingTime = parcel.readString();
        softAllocationInfo.softAllocationMessage = parcel.readString();
        identityMap.put(identity, softAllocationInfo);
        return softAllocationInfo;
    }
}
