/*
 * Moves an AddOnPreferencesData into and out of an Android Parcel. writeToParcel and CREATOR start
 * a new IdentityCollection on each call. Other wrappers can call the static write and read with a
 * shared collection, so an instance referenced twice is written once. Fields are written as
 * toogleSelected, benefitsText, packageId, preferenceText. read must use that same order and the
 * same types, or later values are taken from the wrong position.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AddOnPreferencesData$$Parcelable implements Parcelable, ParcelWrapper<AddOnPreferencesData> {
    /**
     * The wrapped object: getParcel returns it, and writeToParcel writes it.
     */
    private AddOnPreferencesData addOnPreferencesData;

    public static final Parcelable.Creator<AddOnPreferencesData$$Parcelable> CREATOR = new Parcelable.Creator<AddOnPreferencesData$$Parcelable>() {
        @Override
        public AddOnPreferencesData$$Parcelable createFromParcel(Parcel parcel) {
            return new AddOnPreferencesData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public AddOnPreferencesData$$Parcelable[] newArray(int size) {
            return new AddOnPreferencesData$$Parcelable[size];
        }
    };

    public AddOnPreferencesData$$Parcelable(AddOnPreferencesData addOnPreferencesData) {
        this.addOnPreferencesData = addOnPreferencesData;
    }

    @Override
    public AddOnPreferencesData getParcel() {
        return addOnPreferencesData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(addOnPreferencesData, parcel, i, new IdentityCollection());
    }

    /**
     * Same key protocol as write: a key already in the collection returns the stored instance, and
     * a new key builds a fresh one from the fields that follow.
     */
    public static AddOnPreferencesData read(Parcel parcel, IdentityCollection identityCollection) {
        int i = parcel.readInt();
        // Instance already read earlier in this parcel: reuse it, unless it is still being built
        if (identityCollection.containsKey(i)) {
            if (identityCollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AddOnPreferencesData) identityCollection.get(i);
        }
        // The empty object is stored under a reserved slot before its fields are read, so the slot
        // is taken before any nested value is read.
        int reservation = identityCollection.reserve();
        AddOnPreferencesData addOnPreferencesData = new AddOnPreferencesData();
        identityCollection.put(reservation, addOnPreferencesData);
        // Int 1 is true; 0 or any other value is false.
        addOnPreferencesData.toogleSelected = parcel.readInt() == 1;
        addOnPreferencesData.benefitsText = parcel.readString();
        addOnPreferencesData.packageId = parcel.readLong();
        addOnPreferencesData.preferenceText = parcel.readString();
        // Stored under the parcel's own key as well, so a repeat of that key later in the parcel
        // yields this instance.
        identityCollection.put(i, addOnPreferencesData);
        return addOnPreferencesData;
    }

    /**
     * A key of -1 means this instance has not yet been written with this collection.
     */
    public static void write(AddOnPreferencesData addOnPreferencesData, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(addOnPreferencesData);
        // Already written: only its identity key goes into the parcel
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        // The key is written before the fields so that read meets it first.
        parcel.writeInt(identityCollection.put(addOnPreferencesData));
        parcel.writeInt(addOnPreferencesData.toogleSelected ? 1 : 0);
        parcel.writeString(addOnPreferencesData.benefitsText);
        // packageId is a long, so writeLong here must pair with readLong in read, or
        // preferenceText would be read from the wrong position.
        parcel.writeLong(addOnPreferencesData.packageId);
        parcel.writeString(addOnPreferencesData.preferenceText);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
