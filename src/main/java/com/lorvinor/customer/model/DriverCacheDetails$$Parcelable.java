/*
 * Carries a DriverCacheDetails through an Android Parcel with Parceler's identity tracking. The
 * static write and read walk every field in one fixed order. Strings go directly, booleans go as 1
 * or 0 ints, and the permit list goes as a length followed by each element through the
 * PermitDetails wrapper, which shares this call's IdentityCollection. writeToParcel and CREATOR
 * open a fresh collection for each top-level call, and getParcel hands back the wrapped object.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class DriverCacheDetails$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<DriverCacheDetails> {
    private DriverCacheDetails wrapped;

    public DriverCacheDetails$$Parcelable(DriverCacheDetails details) {
        this.wrapped = details;
    }

    public int describeContents() {
        return 0;
    }

    public DriverCacheDetails getParcel() {
        return this.wrapped;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.wrapped, parcel, flags, new IdentityCollection());
    }

    /**
     * Reads fields in exactly the order write emits them, so any mismatch shifts every later
     * value. A leading identity already in the collection returns the earlier instance instead of
     * reading fields, and throws if that identity is still only reserved.
     */
    public static DriverCacheDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DriverCacheDetails) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        DriverCacheDetails details = new DriverCacheDetails();
        identityMap.put(reservation, details);
        details.carRegHeader = parcel.readString();
        details.imageName = parcel.readString();
        details.driverReportText = parcel.readString();
        details.color = parcel.readString();
        // Only 1 maps to true; any other int yields false.
        details.driverReportEnabled = parcel.readInt() == 1;
        details.lNum = parcel.readString();
        details.shareRideText = parcel.readString();
        details.isSainik = parcel.readInt() == 1;
        details.manufacturer = parcel.readString();
        details.driverImageUrl = parcel.readString();
        details.carImageUrl = parcel.readString();
        // A negative size marks a null list
        int size = parcel.readInt();
        ArrayList<DriverCacheDetails.PermitDetails> permitList;
        // A count of 2, for example, reads two PermitDetails records in order, and each of them
        // may be a back-reference to an instance read earlier.
        if (size < 0) {
            permitList = null;
        } else {
            permitList = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                permitList.add(DriverCacheDetails$PermitDetails$$Parcelable.read(parcel, identityMap));
            }
        }
        details.permitDetails = permitList;
        details.imageUrl = parcel.readString();
        details.driverMobile = parcel.readString();
        details.carRegNumber = parcel.readString();
        details.licenseNumber = parcel.readString();
        details.driverName = parcel.readString();
        details.driverRating = parcel.readString();
        details.driverImgEnlarge = parcel.readInt() == 1;
        details.trStripMsg = parcel.readString();
        details.carModel = parcel.readString();
        // Registered under the parcel's identity only after all fields are filled, so later
        // back-references receive the complete object.
        identityMap.put(identity, details);
        return details;
    }

    /**
     * Writes a back-reference key alone when this instance is already known to the collection;
     * otherwise writes a new key and then every field.
     */
    public static void write(DriverCacheDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(details);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(details));
        parcel.writeString(details.carRegHeader);
        parcel.writeString(details.imageName);
        parcel.writeString(details.driverReportText);
        parcel.writeString(details.color);
        parcel.writeInt(details.driverReportEnabled ? 1 : 0);
        parcel.writeString(details.lNum);
        parcel.writeString(details.shareRideText);
        parcel.writeInt(details.isSainik ? 1 : 0);
        parcel.writeString(details.manufacturer);
        parcel.writeString(details.driverImageUrl);
        parcel.writeString(details.carImageUrl);
        // Writes -1 for a null list, while an empty list writes 0, so read can tell the two apart.
        if (details.permitDetails == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(details.permitDetails.size());
            // Elements share identityMap, so if the same PermitDetails object appears twice, the
            // second is written only as its key. read then rebuilds one shared instance for both
            // positions.
            for (DriverCacheDetails.PermitDetails permitDetails : details.permitDetails) {
                DriverCacheDetails$PermitDetails$$Parcelable.write(permitDetails, parcel, flags, identityMap);
            }
        }
        parcel.writeString(details.imageUrl);
        parcel.writeString(details.driverMobile);
        parcel.writeString(details.carRegNumber);
        parcel.writeString(details.licenseNumber);
        parcel.writeString(details.driverName);
        parcel.writeString(details.driverRating);
        parcel.writeInt(details.driverImgEnlarge ? 1 : 0);
        parcel.writeString(details.trStripMsg);
        parcel.writeString(details.carModel);
    }

    public static final Parcelable.Creator<DriverCacheDetails$$Parcelable> CREATOR = new Parcelable.Creator<DriverCacheDetails$$Parcelable>() {
        public DriverCacheDetails$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts from a new IdentityCollection, as writeToParcel does.
            return new DriverCacheDetails$$Parcelable(DriverCacheDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DriverCacheDetails$$Parcelable[] newArray(int size) {
            return new DriverCacheDetails$$Parcelable[size];
        }
    };
}
