/*
 * Parcels AddCardRequest.Attributes, five Strings and one boolean, either on its own or as a
 * nested block inside an AddCardRequest parcel. The static read and write put an identity int
 * first, so an instance repeated within one IdentityCollection is sent only once. Both methods
 * must list the fields in the same order. The Parcelable methods wrap these statics with a new
 * collection for each call.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class AddCardRequest$Attributes$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<AddCardRequest.Attributes> {
    private AddCardRequest.Attributes attributes$$0;
    /**
     * Used only when Attributes is the top-level Parcelable; AddCardRequest$$Parcelable calls read
     * directly and passes its own identityMap instead.
     */
    public static final Creator<AddCardRequest$Attributes$$Parcelable> CREATOR = new Creator<AddCardRequest$Attributes$$Parcelable>() {
        public AddCardRequest$Attributes$$Parcelable createFromParcel(Parcel parcel) {
            return new AddCardRequest$Attributes$$Parcelable(AddCardRequest$Attributes$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public AddCardRequest$Attributes$$Parcelable[] newArray(int size) {
            return new AddCardRequest$Attributes$$Parcelable[size];
        }
    };

    public AddCardRequest$Attributes$$Parcelable(AddCardRequest.Attributes attributes) {
        this.attributes$$0 = attributes;
    }

    /**
     * Returns the instance already built when the identity is known; otherwise it creates an empty
     * Attributes and fills it from the parcel.
     */
    public static AddCardRequest.Attributes read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AddCardRequest.Attributes) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        AddCardRequest.Attributes attributes = new AddCardRequest.Attributes();
        // The no-argument constructor lets the object be stored under its reservation before any
        // field is read, unlike the constructor-based AddCardRequest read.
        identityMap.put(reservation, attributes);
        // The order is userLng, zipCode, source, sessionId, isPickupLocation, userLat, which is
        // not declaration order; it must stay identical to write.
        attributes.userLng = parcel.readString();
        attributes.zipCode = parcel.readString();
        attributes.source = parcel.readString();
        attributes.sessionId = parcel.readString();
        attributes.isPickupLocation = parcel.readInt() == 1;
        attributes.userLat = parcel.readString();
        identityMap.put(identity, attributes);
        return attributes;
    }

    public static void write(AddCardRequest.Attributes attributes, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(attributes);
        if (identity == -1) {
            parcel.writeInt(identityMap.put(attributes));
            parcel.writeString(attributes.userLng);
            parcel.writeString(attributes.zipCode);
            parcel.writeString(attributes.source);
            parcel.writeString(attributes.sessionId);
            // Stored as 1 or 0; read treats only 1 as true.
            parcel.writeInt(attributes.isPickupLocation ? 1 : 0);
            parcel.writeString(attributes.userLat);
            return;
        }
        parcel.writeInt(identity);
    }

    /**
     * A fresh org.parceler.IdentityCollection is used for every top-level write.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.attributes$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public AddCardRequest.Attributes getParcel() {
        return this.attributes$$0;
    }
}
