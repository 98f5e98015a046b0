/*
 * Moves a ContactsDetails through an Android Parcel using Parceler's identity scheme. write puts
 * an int key first. It writes a new key followed by the seven fields when the object has not yet
 * been written in this pass, or only the earlier key when it has. read takes the key back and
 * returns the object already built for that key, or builds a new one from the same seven fields in
 * the same order. The IdentityCollection passed along is the shared state that brings repeated
 * references back as a single object.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ContactsDetails$$Parcelable implements Parcelable, ParcelWrapper<ContactsDetails> {

    private ContactsDetails contactsDetails;

    public ContactsDetails$$Parcelable(ContactsDetails details) {
        contactsDetails = details;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        write(contactsDetails, out, flags, new IdentityCollection());
    }

    public static void write(ContactsDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(details);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(details));
            // This order must match read exactly: two strings, then an int, then four strings.
            parcel.writeString(details.dialableNumber);
            parcel.writeString(details.diallingCode);
            parcel.writeInt(details.backgroundColor);
            parcel.writeString(details.contactID);
            parcel.writeString(details.contactName);
            parcel.writeString(details.contactNumber);
            parcel.writeString(details.contactImage);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContactsDetails getParcel() {
        return contactsDetails;
    }

    public static final Creator<ContactsDetails$$Parcelable> CREATOR = new Creator<ContactsDetails$$Parcelable>() {
        @Override
        public ContactsDetails$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts with a fresh IdentityCollection.
            return new ContactsDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ContactsDetails$$Parcelable[] newArray(int size) {
            return new ContactsDetails$$Parcelable[size];
        }
    };

    public static ContactsDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means the object is still being built, so a reference back to it
            // cannot be resolved.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (ContactsDetails) identityMap.get(identity);
            }
        } else {
            // Reserving a slot first marks this object as in progress before any of its fields are
            // read.
            int key = identityMap.reserve();
            ContactsDetails details = new ContactsDetails();
            identityMap.put(key, details);
            details.dialableNumber = parcel.readString();
            details.diallingCode = parcel.readString();
            details.backgroundColor = parcel.readInt();
            details.contactID = parcel.readString();
            details.contactName = parcel.readString();
            details.contactNumber = parcel.readString();
            details.contactImage = parcel.readString();
            // Registers the object under the key from the stream, so later references to that key
            // return this same instance.
            identityMap.put(identity, details);
            return details;
        }
    }

}
