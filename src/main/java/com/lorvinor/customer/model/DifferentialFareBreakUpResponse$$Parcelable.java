/*
 * Moves a DifferentialFareBreakUpResponse through an Android Parcel using Parceler's identity
 * tracking. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the
 * static write and read. Other wrappers can call those two methods with a shared collection
 * instead. write emits an identity int followed by the display text and value strings, and read
 * consumes them in the same order, so the two methods must always change together.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class DifferentialFareBreakUpResponse$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<DifferentialFareBreakUpResponse> {
    private DifferentialFareBreakUpResponse wrapped;

    public DifferentialFareBreakUpResponse$$Parcelable(DifferentialFareBreakUpResponse response) {
        this.wrapped = response;
    }

    public int describeContents() {
        return 0;
    }

    public DifferentialFareBreakUpResponse getParcel() {
        return this.wrapped;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.wrapped, parcel, flags, new IdentityCollection());
    }

    /**
     * If the leading int names an instance already seen in this collection, returns that instance
     * without reading any fields. Otherwise it builds a new object, registers it under a reserved
     * slot while its fields are read, and registers it under the parcel's identity afterwards.
     */
    public static DifferentialFareBreakUpResponse read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DifferentialFareBreakUpResponse) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        DifferentialFareBreakUpResponse response = new DifferentialFareBreakUpResponse();
        identityMap.put(reservation, response);
        response.mDisplayText = parcel.readString();
        response.mValue = parcel.readString();
        identityMap.put(identity, response);
        return response;
    }

    /**
     * A key other than -1 means this instance was already written with the same collection. Only
     * that key goes out as a back-reference, no fields follow, and read then returns the shared
     * instance.
     */
    public static void write(DifferentialFareBreakUpResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(response);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(response));
        parcel.writeString(response.mDisplayText);
        parcel.writeString(response.mValue);
    }

    public static final Parcelable.Creator<DifferentialFareBreakUpResponse$$Parcelable> CREATOR = new Parcelable.Creator<DifferentialFareBreakUpResponse$$Parcelable>() {
        public DifferentialFareBreakUpResponse$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts from a new IdentityCollection, just as writeToParcel does.
            return new DifferentialFareBreakUpResponse$$Parcelable(DifferentialFareBreakUpResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DifferentialFareBreakUpResponse$$Parcelable[] newArray(int size) {
            return new DifferentialFareBreakUpResponse$$Parcelable[size];
        }
    };
}
