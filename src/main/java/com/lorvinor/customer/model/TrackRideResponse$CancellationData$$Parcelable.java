/*
 * Copies a TrackRideResponse.CancellationData, which is just a header and a sub text, to and from
 * a Parcel. It uses the same identity-id scheme as the other Parceler wrappers. The response's
 * wrapper calls write and read directly with its shared map, while writeToParcel and the CREATOR
 * start their own map when this wrapper is parceled on its own. Read must mirror write, which
 * emits an id and then the two strings.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class TrackRideResponse$CancellationData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<TrackRideResponse.CancellationData> {
    private TrackRideResponse.CancellationData cancellationData$$3;
    public static final Parcelable.Creator<TrackRideResponse$CancellationData$$Parcelable> CREATOR = new Parcelable.Creator<TrackRideResponse$CancellationData$$Parcelable>() {
        @Override
        public TrackRideResponse$CancellationData$$Parcelable createFromParcel(Parcel parcel$$12) {
            return new TrackRideResponse$CancellationData$$Parcelable(read(parcel$$12, new org.parceler.IdentityCollection()));
        }

        @Override
        public TrackRideResponse$CancellationData$$Parcelable[] newArray(int size) {
            return new TrackRideResponse$CancellationData$$Parcelable[size];
        }
    };
    
    public TrackRideResponse$CancellationData$$Parcelable(TrackRideResponse.CancellationData cancellationData$$5) {
        cancellationData$$3 = cancellationData$$5;
    }
    
    @Override
    public TrackRideResponse.CancellationData getParcel() {
        return cancellationData$$3;
    }
    
    @Override
    public void writeToParcel(Parcel parcel$$12, int flags) {
        // A fresh map here means ids restart for a standalone parcel of this object.
        write(cancellationData$$3, parcel$$12, flags, new org.parceler.IdentityCollection());
    }
    
    /**
     * Emits only the id when this instance was already written in the current pass. Otherwise it
     * emits a new id and the two strings; writeString accepts null, and readString returns null
     * for it.
     */
    public static void write(TrackRideResponse.CancellationData cancellationData$$4, Parcel parcel$$13, int flags, org.parceler.IdentityCollection identityMap$$6) {
        int identity$$6 = identityMap$$6.getKey(cancellationData$$4);
        if (identity$$6 != -1) {
            parcel$$13.writeInt(identity$$6);
        } else {
            parcel$$13.writeInt(identityMap$$6.put(cancellationData$$4));
            parcel$$13.writeString(cancellationData$$4.cancellationHeader);
            parcel$$13.writeString(cancellationData$$4.cancellationSubText);
        }
    }
    
    /**
     * Returns the earlier instance for a known, finished id. For a new id it builds an empty
     * CancellationData and reads the header, then the sub text, matching write's order.
     */
    public static TrackRideResponse.CancellationData read(Parcel parcel$$14, org.parceler.IdentityCollection identityMap$$7) {
        int identity$$7 = parcel$$14.readInt();
        if (identityMap$$7.containsKey(identity$$7)) {
            if (identityMap$$7.isReserved(identity$$7)) {
                // Reaching a reserved id means the stream refers to an object still being built,
                // so deserialization stops instead of returning an incomplete one.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TrackRideResponse.CancellationData) identityMap$$7.get(identity$$7);
        }
        // The instance is registered under the reserved slot before its fields are read, following
        // the same pattern as the other wrappers.
        int id$$6 = identityMap$$7.reserve();
        TrackRideResponse.CancellationData cancellationData$$7 = new TrackRideResponse.CancellationData();
        identityMap$$7.put(id$$6, cancellationData$$7);
        cancellationData$$7.cancellationHeader = parcel$$14.readString();
        cancellationData$$7.cancellationSubText = parcel$$14.readString();
        // Stores the finished object under the parcel's id so later references with that id
        // resolve to it.
        identityMap$$7.put(identity$$7, cancellationData$$7);
        return cancellationData$$7;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
