/*
 * Moves a ConsentActionSheetData into and out of an Android Parcel. ConsentImageData$$Parcelable
 * handles the nested consentImageData first, using the same IdentityCollection. The strings,
 * packageId and the defaultOptIn flag then follow in a fixed order that read repeats exactly. The
 * collection is new for each writeToParcel or createFromParcel call and gives every object an int
 * key, so an instance met twice is stored once and comes back as one shared object.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConsentActionSheetData$$Parcelable implements Parcelable, ParcelWrapper<ConsentActionSheetData> {
    /**
     * The wrapped object: getParcel returns it, and writeToParcel writes it.
     */
    private ConsentActionSheetData consentActionSheetData;

    public static final Parcelable.Creator<ConsentActionSheetData$$Parcelable> CREATOR = new Parcelable.Creator<ConsentActionSheetData$$Parcelable>() {
        @Override
        public ConsentActionSheetData$$Parcelable createFromParcel(Parcel parcel) {
            // A new collection per parcel, because keys written into one parcel mean nothing
            // outside it.
            return new ConsentActionSheetData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ConsentActionSheetData$$Parcelable[] newArray(int size) {
            return new ConsentActionSheetData$$Parcelable[size];
        }
    };

    public ConsentActionSheetData$$Parcelable(ConsentActionSheetData consentActionSheetData) {
        this.consentActionSheetData = consentActionSheetData;
    }

    @Override
    public ConsentActionSheetData getParcel() {
        return consentActionSheetData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(consentActionSheetData, parcel, i, new IdentityCollection());
    }

    /**
     * Reads the key first; a known key returns the stored object, and a new one builds the object
     * from the fields that follow.
     */
    public static ConsentActionSheetData read(Parcel parcel, IdentityCollection identityCollection) {
        int i = parcel.readInt();
        // Instance already read earlier in this parcel: reuse it, unless it is still being built
        if (identityCollection.containsKey(i)) {
            if (identityCollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ConsentActionSheetData) identityCollection.get(i);
        }
        int reservation = identityCollection.reserve();
        // The no-arg constructor is called and the fields are then assigned directly, so the model
        // needs a no-arg constructor and fields this class can assign.
        ConsentActionSheetData consentActionSheetData = new ConsentActionSheetData();
        identityCollection.put(reservation, consentActionSheetData);
        // The nested image data is read first, as write emits it first; it shares the collection,
        // so an image object already read in this parcel is reused.
        consentActionSheetData.consentImageData = ConsentImageData$$Parcelable.read(parcel, identityCollection);
        consentActionSheetData.mAddOnType = parcel.readString();
        consentActionSheetData.ignoreText = parcel.readString();
        consentActionSheetData.packageId = parcel.readLong();
        consentActionSheetData.acceptText = parcel.readString();
        consentActionSheetData.consentText = parcel.readString();
        consentActionSheetData.failureText = parcel.readString();
        consentActionSheetData.title = parcel.readString();
        // Only int 1 becomes true; this must stay between failureText and termsUrlCta as in write.
        consentActionSheetData.defaultOptIn = parcel.readInt() == 1;
        consentActionSheetData.termsUrlCta = parcel.readString();
        consentActionSheetData.termsText = parcel.readString();
        consentActionSheetData.termsUrl = parcel.readString();
        consentActionSheetData.optInCtaText = parcel.readString();
        consentActionSheetData.optOutCtaText = parcel.readString();
        consentActionSheetData.benefitsText = parcel.readString();
        // Registered under the parcel key as well, so later references to that key return this
        // same object.
        identityCollection.put(i, consentActionSheetData);
        return consentActionSheetData;
    }

    /**
     * Writes the identity key and then the fields; if the instance already has a key, only that
     * int is written. The nested writer applies the same rule, so a ConsentImageData shared by two
     * sheets in one parcel is written once.
     */
    public static void write(ConsentActionSheetData consentActionSheetData, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(consentActionSheetData);
        // Already written: only its identity key goes into the parcel
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityCollection.put(consentActionSheetData));
        // Uses the same collection so that shared nested instances keep their identity across the
        // whole parcel.
        ConsentImageData$$Parcelable.write(consentActionSheetData.consentImageData, parcel, i, identityCollection);
        parcel.writeString(consentActionSheetData.mAddOnType);
        parcel.writeString(consentActionSheetData.ignoreText);
        parcel.writeLong(consentActionSheetData.packageId);
        parcel.writeString(consentActionSheetData.acceptText);
        parcel.writeString(consentActionSheetData.consentText);
        parcel.writeString(consentActionSheetData.failureText);
        parcel.writeString(consentActionSheetData.title);
        // The boolean is stored as 1 or 0, which read turns back with == 1.
        parcel.writeInt(consentActionSheetData.defaultOptIn ? 1 : 0);
        parcel.writeString(consentActionSheetData.termsUrlCta);
        parcel.writeString(consentActionSheetData.termsText);
        parcel.writeString(consentActionSheetData.termsUrl);
        parcel.writeString(consentActionSheetData.optInCtaText);
        parcel.writeString(consentActionSheetData.optOutCtaText);
        parcel.writeString(consentActionSheetData.benefitsText);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
