/*
 * Moves a StripModel's two strings, text then url, into an Android Parcel and back, writing an int
 * key from Parceler's IdentityCollection first. The static write and read define the whole format.
 * The wrapper's writeToParcel and CREATOR each call them with a new collection. Within one
 * collection, a repeated instance is written as its key alone.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class OutstationCabOptionModel$StripModel$$Parcelable implements Parcelable, ParcelWrapper<OutstationCabOptionModel.StripModel> {
    private OutstationCabOptionModel.StripModel stripModel$$2;

    public static final Parcelable.Creator<OutstationCabOptionModel$StripModel$$Parcelable> CREATOR = new Parcelable.Creator<OutstationCabOptionModel$StripModel$$Parcelable>() {
        @Override
        public OutstationCabOptionModel$StripModel$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A new IdentityCollection is used, so this read shares no instances with other
            // parcels.
            return new OutstationCabOptionModel$StripModel$$Parcelable(OutstationCabOptionModel$StripModel$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public OutstationCabOptionModel$StripModel$$Parcelable[] newArray(int size) {
            return new OutstationCabOptionModel$StripModel$$Parcelable[size];
        }
    };

    public OutstationCabOptionModel$StripModel$$Parcelable(OutstationCabOptionModel.StripModel stripModel$$2) {
        this.stripModel$$2 = stripModel$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        write(stripModel$$2, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(OutstationCabOptionModel.StripModel stripModel$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$1) {
        // A result of -1 means this instance has not been written yet in this call. Any other key
        // is emitted by itself, with no strings after it.
        int identity = identity$$1.getKey(stripModel$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
            return;
        }
        parcel$$1.writeInt(identity$$1.put(stripModel$$1));
        // Either string may be null: Parcel.writeString accepts null, and readString returns it.
        parcel$$1.writeString(stripModel$$1.text);
        parcel$$1.writeString(stripModel$$1.url);
    }

    /**
     * Returns without reading text or url when identity$$3.containsKey(identity) is true, and throws when
     * identity$$3.isReserved(identity) is true as well.
     */
    public static OutstationCabOptionModel.StripModel read(Parcel parcel$$4, IdentityCollection identity$$3) {
        int identity = parcel$$4.readInt();
        if (identity$$3.containsKey(identity)) {
            if (identity$$3.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OutstationCabOptionModel.StripModel) identity$$3.get(identity);
        }
        // A key is reserved and the empty instance is stored under it before the two strings are
        // read.
        int key = identity$$3.reserve();
        OutstationCabOptionModel.StripModel stripModel$$1 = new OutstationCabOptionModel.StripModel();
        identity$$3.put(key, stripModel$$1);
        stripModel$$1.text = parcel$$4.readString();
        stripModel$$1.url = parcel$$4.readString();
        // The instance is stored under the parcel's key, so a repeat of that key later in the same
        // read resolves to this object.
        identity$$3.put(identity, stripModel$$1);
        return stripModel$$1;
    }

    @Override
    public OutstationCabOptionModel.StripModel getParcel() {
        // This is the constructor argument, or the model CREATOR rebuilt.
        return stripModel$$2;
    }
}
