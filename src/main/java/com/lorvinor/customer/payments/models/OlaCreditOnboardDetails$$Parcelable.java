/*
 * Lets an OlaCreditOnboardDetails travel in an Android Parcel by writing and reading its three
 * string fields in one fixed order. The static write and read methods take an IdentityCollection,
 * so a caller serializing a larger object graph can pass one shared map down through them.
 * writeToParcel and CREATOR each start a fresh map for a single object. Each record begins with an
 * int identity, which read uses to return an instance it has already rebuilt instead of reading
 * that instance's fields again.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class OlaCreditOnboardDetails$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<OlaCreditOnboardDetails> {
    private OlaCreditOnboardDetails olaCreditOnboardDetails;

    public OlaCreditOnboardDetails$$Parcelable(OlaCreditOnboardDetails olaCreditOnboardDetails) {
        this.olaCreditOnboardDetails = olaCreditOnboardDetails;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(olaCreditOnboardDetails, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(OlaCreditOnboardDetails olaCreditOnboardDetails, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(olaCreditOnboardDetails);
        // When identityMap.getKey gives anything but -1, only that int is written and no field data
        // follows it.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the object and returns its new key. That key is written first so that
            // later references to the same object can be matched to it.
            parcel.writeInt(identityMap.put(olaCreditOnboardDetails));
            // Parcel values carry no names, so this order (subTitle, ctaText, title) must match
            // the reads in read exactly.
            parcel.writeString(olaCreditOnboardDetails.subTitle);
            parcel.writeString(olaCreditOnboardDetails.ctaText);
            parcel.writeString(olaCreditOnboardDetails.title);
        }
    }

    @Override
    public OlaCreditOnboardDetails getParcel() {
        return olaCreditOnboardDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OlaCreditOnboardDetails$$Parcelable> CREATOR = new Creator<OlaCreditOnboardDetails$$Parcelable>() {
        @Override
        public OlaCreditOnboardDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaCreditOnboardDetails$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public OlaCreditOnboardDetails$$Parcelable[] newArray(int size) {
            return new OlaCreditOnboardDetails$$Parcelable[size];
        }
    };

    public static OlaCreditOnboardDetails read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        OlaCreditOnboardDetails olaCreditOnboardDetails;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means this object is still being built further up the current read,
            // so the reference is circular and cannot be resolved.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (OlaCreditOnboardDetails) identityMap.get(identity);
            }
        } else {
            // The instance is registered under a reserved key before its fields are read, so a
            // reference back to it during the read is caught by the isReserved check.
            int key = identityMap.reserve();
            olaCreditOnboardDetails = new OlaCreditOnboardDetails();
            identityMap.put(key, olaCreditOnboardDetails);
            olaCreditOnboardDetails.subTitle = ((String) parcel.readString());
            olaCreditOnboardDetails.ctaText = ((String) parcel.readString());
            olaCreditOnboardDetails.title = ((String) parcel.readString());
            // Stores the finished object under the identity taken from the stream, so later
            // records holding only this int resolve to this same instance.
            identityMap.put(identity, olaCreditOnboardDetails);
            return olaCreditOnboardDetails;
        }
    }
}
