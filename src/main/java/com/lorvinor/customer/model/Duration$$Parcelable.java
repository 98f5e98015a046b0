/*
 * Serialises a Duration into an Android Parcel and back by writing an identity int and then the
 * unit and value strings. The static read and write share an IdentityCollection with any caller.
 * writeToParcel and CREATOR supply a new collection for each top-level operation, and getParcel
 * returns the wrapped Duration.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class Duration$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<Duration> {
    private Duration wrapped;

    public Duration$$Parcelable(Duration duration) {
        this.wrapped = duration;
    }

    public int describeContents() {
        return 0;
    }

    public Duration getParcel() {
        return this.wrapped;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.wrapped, parcel, flags, new IdentityCollection());
    }

    /**
     * Reads unit before value to mirror write. A known identity short-circuits to the earlier
     * instance, and a reserved one throws.
     */
    public static Duration read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Duration) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        Duration duration = new Duration();
        // Registering the new object before its fields are read reserves its place while it is
        // still incomplete.
        identityMap.put(reservation, duration);
        duration.unit = parcel.readString();
        duration.value = parcel.readString();
        identityMap.put(identity, duration);
        return duration;
    }

    /**
     * A key other than -1 means this Duration was already written through the same collection, so
     * only the key is sent.
     */
    public static void write(Duration duration, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(duration);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(duration));
        parcel.writeString(duration.unit);
        parcel.writeString(duration.value);
    }

    public static final Parcelable.Creator<Duration$$Parcelable> CREATOR = new Parcelable.Creator<Duration$$Parcelable>() {
        public Duration$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts from a new IdentityCollection, as writeToParcel does.
            return new Duration$$Parcelable(Duration$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Duration$$Parcelable[] newArray(int size) {
            return new Duration$$Parcelable[size];
        }
    };
}
