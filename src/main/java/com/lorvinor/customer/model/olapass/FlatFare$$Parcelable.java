/*
 * Lets a FlatFare cross an Android Parcel as two strings behind an identity number, which the
 * shared IdentityCollection uses to write a repeated instance only once.
 * PackageDetails$$Parcelable calls read and write directly for each list element, while CREATOR
 * and writeToParcel start a fresh collection for a standalone FlatFare.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FlatFare$$Parcelable implements Parcelable, ParcelWrapper<FlatFare> {
    private FlatFare flatFare$$0;

    public static final Parcelable.Creator<FlatFare$$Parcelable> CREATOR = new Parcelable.Creator<FlatFare$$Parcelable>() {
        @Override
        public FlatFare$$Parcelable createFromParcel(Parcel parcel) {
            return new FlatFare$$Parcelable(FlatFare$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public FlatFare$$Parcelable[] newArray(int size) {
            return new FlatFare$$Parcelable[size];
        }
    };

    public FlatFare$$Parcelable(FlatFare flatFare) {
        this.flatFare$$0 = flatFare;
    }

    public static FlatFare read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (FlatFare) identityMap.get(identity);
        }
        // Reserve a slot first so nested references to this instance can be resolved
        int reservation = identityMap.reserve();
        FlatFare flatFare = new FlatFare();
        identityMap.put(reservation, flatFare);
        // read takes fare before category, the same order write emits them; swapping either side
        // would put each value into the other field.
        flatFare.fare = parcel.readString();
        flatFare.category = parcel.readString();
        identityMap.put(identity, flatFare);
        return flatFare;
    }

    public static void write(FlatFare flatFare, Parcel parcel, int i, IdentityCollection identityMap) {
        int identity = identityMap.getKey(flatFare);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new number, which must precede the fields
            // so read can later map that number to the rebuilt object.
            parcel.writeInt(identityMap.put(flatFare));
            parcel.writeString(flatFare.fare);
            parcel.writeString(flatFare.category);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(this.flatFare$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public FlatFare getParcel() {
        return this.flatFare$$0;
    }
}
