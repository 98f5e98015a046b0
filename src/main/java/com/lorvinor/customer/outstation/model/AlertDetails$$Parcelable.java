/*
 * Lets AlertDetails travel through Android Parcels using Parceler's identity scheme. Each object
 * is written as an integer id; on its first appearance headerText and then detailText follow, and
 * read reverses that order. An IdentityCollection shared through one write or read chain maps ids
 * to instances, so a repeated reference writes only its id and reads back as the same object.
 * CREATOR and writeToParcel each start a fresh collection, so sharing spans a single parcel
 * operation.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class AlertDetails$$Parcelable
        implements Parcelable, ParcelWrapper<AlertDetails> {
    private AlertDetails alertDetails;

    public static final Parcelable.Creator<AlertDetails$$Parcelable> CREATOR = new Parcelable.Creator<AlertDetails$$Parcelable>() {
        @Override
        public AlertDetails$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new AlertDetails$$Parcelable(AlertDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public AlertDetails$$Parcelable[] newArray(int size) {
            return new AlertDetails$$Parcelable[size];
        }
    };

    public AlertDetails$$Parcelable(AlertDetails alertDetails) {
        this.alertDetails = alertDetails;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(alertDetails, parcel, flags, new IdentityCollection());
    }

    public static void write(AlertDetails alertDetails, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written in this chain; any other value means only
        // that key is written.
        int identity = identityMap.getKey(alertDetails);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(alertDetails));
            // This field order must match read exactly: header first, then detail.
            parcel.writeString(alertDetails.headerText);
            parcel.writeString(alertDetails.detailText);
        }
    }

    public static AlertDetails read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        if (identityMap.containsKey(id)) {
            // A reserved id that is not yet filled belongs to an instance still being built.
            // Returning it would hand out an incomplete object, so reading stops with an exception
            // instead.
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AlertDetails) identityMap.get(id);
        } else {
            // The reservation marks the new instance as in progress before its fields are read.
            // The final put under id makes later reads of that id return this same object.
            int reservation = identityMap.reserve();
            AlertDetails alertDetails = new AlertDetails();
            identityMap.put(reservation, alertDetails);
            alertDetails.headerText = parcel.readString();
            alertDetails.detailText = parcel.readString();
            identityMap.put(id, alertDetails);
            return alertDetails;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AlertDetails getParcel() {
        return alertDetails;
    }
}
