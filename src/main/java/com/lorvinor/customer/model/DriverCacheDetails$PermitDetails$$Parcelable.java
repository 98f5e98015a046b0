/*
 * Moves a DriverCacheDetails.PermitDetails through an Android Parcel as an identity int followed
 * by its issuing-authority and permit-number strings. DriverCacheDetails$$Parcelable calls the
 * static read and write for each list element and passes in its own IdentityCollection.
 * writeToParcel and CREATOR use a fresh collection when a permit is parcelled on its own.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.DriverCacheDetails.PermitDetails;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class DriverCacheDetails$PermitDetails$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PermitDetails> {
    private PermitDetails wrapped;

    public DriverCacheDetails$PermitDetails$$Parcelable(PermitDetails permitDetails) {
        this.wrapped = permitDetails;
    }

    public int describeContents() {
        return 0;
    }

    public PermitDetails getParcel() {
        return wrapped;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    /**
     * An identity already present returns the earlier instance, so a permit repeated in a list
     * comes back as the same object; an identity that is still reserved throws instead.
     */
    public static PermitDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PermitDetails) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        PermitDetails permitDetails = new PermitDetails();
        // Registering before fields are read holds a slot for the object while it is incomplete,
        // and it is registered under its real identity afterwards.
        identityMap.put(reservation, permitDetails);
        permitDetails.permitIssuingAuthorityText = parcel.readString();
        permitDetails.permitNumberText = parcel.readString();
        identityMap.put(identity, permitDetails);
        return permitDetails;
    }

    /**
     * Field order here must match read: the authority text first, then the permit number; swapping
     * one side only would exchange the two values.
     */
    public static void write(PermitDetails permitDetails, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(permitDetails);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(permitDetails));
        parcel.writeString(permitDetails.permitIssuingAuthorityText);
        parcel.writeString(permitDetails.permitNumberText);
    }

    public static final Parcelable.Creator<DriverCacheDetails$PermitDetails$$Parcelable> CREATOR = new Parcelable.Creator<DriverCacheDetails$PermitDetails$$Parcelable>() {
        public DriverCacheDetails$PermitDetails$$Parcelable createFromParcel(Parcel parcel) {
            // A top-level unparcel starts from a new IdentityCollection, separate from any outer
            // DriverCacheDetails read.
            return new DriverCacheDetails$PermitDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public DriverCacheDetails$PermitDetails$$Parcelable[] newArray(int size) {
            return new DriverCacheDetails$PermitDetails$$Parcelable[size];
        }
    };
}
