/*
 * Converts an OlaSharePassConfirmationDetails to and from an Android Parcel through a Parcelable
 * wrapper. write emits an identity int followed by id, text and status, and read consumes them in
 * that same order. Reordering either method alone would shift every field. The IdentityCollection
 * passed through both tracks instances by integer identity within a single parcel, so a repeated
 * instance is written as its identity only and read back as the shared object.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class OlaSharePassConfirmationDetails$$Parcelable implements Parcelable, ParcelWrapper<OlaSharePassConfirmationDetails> {
    public static final Creator<OlaSharePassConfirmationDetails$$Parcelable> CREATOR = new Creator<OlaSharePassConfirmationDetails$$Parcelable>() {
        @Override
        public OlaSharePassConfirmationDetails$$Parcelable[] newArray(int size) {
            return new OlaSharePassConfirmationDetails$$Parcelable[size];
        }

        @Override
        public OlaSharePassConfirmationDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaSharePassConfirmationDetails$$Parcelable(OlaSharePassConfirmationDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }
    };
    private OlaSharePassConfirmationDetails details;

    public OlaSharePassConfirmationDetails$$Parcelable(OlaSharePassConfirmationDetails details) {
        this.details = details;
    }

    /**
     * When the identity is already known, the stored instance is returned and no strings are read,
     * since write stopped after the int for repeats.
     */
    public static OlaSharePassConfirmationDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // An identity that is reserved but not yet completed means the object is
            // mid-construction. The read fails here rather than return a partly filled instance.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaSharePassConfirmationDetails) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        OlaSharePassConfirmationDetails details = new OlaSharePassConfirmationDetails();
        // Registering the empty instance under a reservation before reading fields is what lets
        // the loop check above detect re-entry.
        identityMap.put(reservation, details);
        details.id = parcel.readString();
        details.text = parcel.readString();
        details.status = parcel.readString();
        identityMap.put(identity, details);
        return details;
    }

    public static void write(OlaSharePassConfirmationDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key of -1 marks an instance not yet seen in this parcel. Otherwise only its identity
        // is written and the three strings are skipped.
        int identity = identityMap.getKey(details);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(details));
        parcel.writeString(details.id);
        parcel.writeString(details.text);
        parcel.writeString(details.status);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write, so identities apply only within this parcel.
        write(this.details, parcel, flags, new IdentityCollection());
    }

    public OlaSharePassConfirmationDetails getParcel() {
        return this.details;
    }
}
