/*
 * Flattens a SosEmergencyResponse into a Parcel and rebuilds it: a flag, two strings and a long,
 * in that fixed order. writeToParcel and CREATOR each give the static write and read methods a
 * fresh IdentityCollection. As a result, an instance repeated in one parcel becomes a
 * back-reference to its key.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SosEmergencyResponse$$Parcelable implements Parcelable, ParcelWrapper<SosEmergencyResponse> {
    private SosEmergencyResponse sosEmergencyResponse;

    public static final Creator<SosEmergencyResponse$$Parcelable> CREATOR = new Creator<SosEmergencyResponse$$Parcelable>() {
        @Override
        public SosEmergencyResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new SosEmergencyResponse$$Parcelable(SosEmergencyResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public SosEmergencyResponse$$Parcelable[] newArray(int size) {
            return new SosEmergencyResponse$$Parcelable[size];
        }
    };

    public SosEmergencyResponse$$Parcelable(SosEmergencyResponse sosEmergencyResponse) {
        this.sosEmergencyResponse = sosEmergencyResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(sosEmergencyResponse, parcel, flags, new IdentityCollection());
    }

    public static void write(SosEmergencyResponse sosEmergencyResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(sosEmergencyResponse);
        // A key of -1 means the instance is not yet written; any other key means only the key is
        // written.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(sosEmergencyResponse));
        // The flag is sent as 1 or 0 and is read back as true only for exactly 1.
        parcel.writeInt(sosEmergencyResponse.enable ? 1 : 0);
        parcel.writeString(sosEmergencyResponse.sosText);
        parcel.writeString(sosEmergencyResponse.sosNumber);
        // threshold is a long, so it needs writeLong here and readLong in read; an int call on
        // either side would misread the value.
        parcel.writeLong(sosEmergencyResponse.threshold);
    }

    @Override
    public SosEmergencyResponse getParcel() {
        return this.sosEmergencyResponse;
    }

    public static SosEmergencyResponse read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known, finished key returns the same instance, while a reserved one signals a cycle
        // and throws.
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (SosEmergencyResponse) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The instance is registered under a reserved key before reading fields, then under the
        // parcel's key when done.
        int reservation = identityMap.reserve();
        SosEmergencyResponse sosEmergencyResponse = new SosEmergencyResponse();
        identityMap.put(reservation, sosEmergencyResponse);
        sosEmergencyResponse.enable = parcel.readInt() == 1;
        sosEmergencyResponse.sosText = parcel.readString();
        sosEmergencyResponse.sosNumber = parcel.readString();
        sosEmergencyResponse.threshold = parcel.readLong();
        identityMap.put(identity, sosEmergencyResponse);
        return sosEmergencyResponse;
    }
}
