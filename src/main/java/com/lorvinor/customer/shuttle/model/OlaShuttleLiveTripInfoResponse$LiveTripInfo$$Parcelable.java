/*
 * Copies a LiveTripInfo to and from an Android Parcel, one field at a time, for the Response
 * wrapper and for direct use through CREATOR. It has eighteen fields: ints and strings are written
 * as they are, and each boolean becomes an int. An IdentityCollection records each object it has
 * written. When the same instance appears again, only its key is written, and read returns the
 * instance it already built for that key. write and read must list the fields in the same order,
 * because the parcel has no field names and each value is found only by its position.
 */
package com.lorvinor.customer.shuttle.model;

import android.os.Parcelable;

public class OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<OlaShuttleLiveTripInfoResponse.LiveTripInfo> {
    private OlaShuttleLiveTripInfoResponse.LiveTripInfo liveTripInfo$$0;

    public OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable(OlaShuttleLiveTripInfoResponse.LiveTripInfo liveTripInfo$$2) {
        liveTripInfo$$0 = liveTripInfo$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(liveTripInfo$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    public static void write(OlaShuttleLiveTripInfoResponse.LiveTripInfo liveTripInfo$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(liveTripInfo$$1);
        // A LiveTripInfo that is already in the collection is written as its key alone, so two
        // references to one instance read back as one shared object.
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(liveTripInfo$$1));
            // Each boolean takes one int: 1 for true and 0 for false. The five booleans here are
            // isAirConditioned, applyCoupon, isWifiEnabled, isFreeRide and seatType.
            parcel$$1.writeInt(liveTripInfo$$1.isAirConditioned ? 1 : 0);
            parcel$$1.writeInt(liveTripInfo$$1.travelTime);
            parcel$$1.writeInt(liveTripInfo$$1.totalFare);
            parcel$$1.writeInt(liveTripInfo$$1.shuttleCapacity);
            parcel$$1.writeInt(liveTripInfo$$1.applyCoupon ? 1 : 0);
            parcel$$1.writeInt(liveTripInfo$$1.isWifiEnabled ? 1 : 0);
            parcel$$1.writeString(liveTripInfo$$1.pickUpTime);
            // tripID and liveTripID are two separate ints, kept apart both here and in read.
            parcel$$1.writeInt(liveTripInfo$$1.tripID);
            parcel$$1.writeInt(liveTripInfo$$1.isFreeRide ? 1 : 0);
            parcel$$1.writeString(liveTripInfo$$1.arrivingTime);
            parcel$$1.writeInt(liveTripInfo$$1.liveTripID);
            parcel$$1.writeString(liveTripInfo$$1.freeRideString);
            parcel$$1.writeInt(liveTripInfo$$1.seatType ? 1 : 0);
            parcel$$1.writeString(liveTripInfo$$1.busModel);
            parcel$$1.writeInt(liveTripInfo$$1.discountFare);
            parcel$$1.writeString(liveTripInfo$$1.busNo);
            parcel$$1.writeString(liveTripInfo$$1.day);
            parcel$$1.writeString(liveTripInfo$$1.timeUnit);
        }
    }

    /**
     * Reads the fields back in exactly the order write uses. Adding or moving a field means
     * changing both methods the same way, or each later value lands in the wrong field.
     */
    public static OlaShuttleLiveTripInfoResponse.LiveTripInfo read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved key belongs to an instance whose fields are still being read. Meeting it
            // again stops with ParcelerRuntimeException instead of returning a half-built object.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaShuttleLiveTripInfoResponse.LiveTripInfo) identityMap$$1.get(identity$$1);
        } else {
            // The instance is registered under a reserved key before its fields are read. At the
            // end it is stored under the key from the parcel as well.
            int key$$2 = identityMap$$1.reserve();
            OlaShuttleLiveTripInfoResponse.LiveTripInfo liveTripInfo$$2 = new OlaShuttleLiveTripInfoResponse.LiveTripInfo();
            identityMap$$1.put(key$$2, liveTripInfo$$2);
            // Only 1 reads as true; any other int reads as false, which agrees with the 1/0 that
            // write uses.
            liveTripInfo$$2.isAirConditioned = parcel$$2.readInt() == 1;
            liveTripInfo$$2.travelTime = parcel$$2.readInt();
            liveTripInfo$$2.totalFare = parcel$$2.readInt();
            liveTripInfo$$2.shuttleCapacity = parcel$$2.readInt();
            liveTripInfo$$2.applyCoupon = parcel$$2.readInt() == 1;
            liveTripInfo$$2.isWifiEnabled = parcel$$2.readInt() == 1;
            liveTripInfo$$2.pickUpTime = parcel$$2.readString();
            liveTripInfo$$2.tripID = parcel$$2.readInt();
            liveTripInfo$$2.isFreeRide = parcel$$2.readInt() == 1;
            liveTripInfo$$2.arrivingTime = parcel$$2.readString();
            liveTripInfo$$2.liveTripID = parcel$$2.readInt();
            liveTripInfo$$2.freeRideString = parcel$$2.readString();
            liveTripInfo$$2.seatType = parcel$$2.readInt() == 1;
            liveTripInfo$$2.busModel = parcel$$2.readString();
            liveTripInfo$$2.discountFare = parcel$$2.readInt();
            liveTripInfo$$2.busNo = parcel$$2.readString();
            liveTripInfo$$2.day = parcel$$2.readString();
            liveTripInfo$$2.timeUnit = parcel$$2.readString();
            identityMap$$1.put(identity$$1, liveTripInfo$$2);
            return liveTripInfo$$2;
        }
    }

    @Override
    public OlaShuttleLiveTripInfoResponse.LiveTripInfo getParcel() {
        return liveTripInfo$$0;
    }

    public static final Parcelable.Creator<OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable> CREATOR = new Parcelable.Creator<OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable>() {
        @Override
        public OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
            // Each createFromParcel starts its own IdentityCollection, matching the fresh one that
            // writeToParcel uses.
            return new OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
        }

        @Override
        public OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable[] newArray(int size) {
            return new OlaShuttleLiveTripInfoResponse$LiveTripInfo$$Parcelable[size];
        }
    };
}
