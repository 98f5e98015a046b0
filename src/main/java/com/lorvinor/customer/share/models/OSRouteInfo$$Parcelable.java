/*
 * Writes an OSRouteInfo stop into an Android Parcel and rebuilds it from one. The static write and
 * read methods share an IdentityCollection for one pass, so a stop written twice in the same
 * parcel is sent once and read back as the same instance.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for OSRouteInfo: an identity int, then lat, lon and hasHappened (as an int) in
 * this order.
 */
public class OSRouteInfo$$Parcelable implements Parcelable, ParcelWrapper<OSRouteInfo> {
    private OSRouteInfo oSRouteInfo;

    public static final Parcelable.Creator<OSRouteInfo$$Parcelable> CREATOR = new Parcelable.Creator<OSRouteInfo$$Parcelable>() {
        @Override
        public OSRouteInfo$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel gets a fresh identity map, so shared stops are kept only within that one
            // parcel.
            return new OSRouteInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public OSRouteInfo$$Parcelable[] newArray(int size) {
            return new OSRouteInfo$$Parcelable[size];
        }
    };

    public OSRouteInfo$$Parcelable(OSRouteInfo oSRouteInfo) {
        this.oSRouteInfo = oSRouteInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(oSRouteInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(OSRouteInfo oSRouteInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key of -1 means this stop is new in this pass; otherwise only its identity is written
        // and no fields follow.
        int identity = identityMap.getKey(oSRouteInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(oSRouteInfo));
        parcel.writeDouble(oSRouteInfo.lat);
        parcel.writeDouble(oSRouteInfo.lon);
        // hasHappened goes as an int, 1 for true and 0 for false.
        parcel.writeInt(oSRouteInfo.hasHappened ? 1 : 0);
    }

    public static OSRouteInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity seen before in this parcel returns the stop already built instead of reading
        // fields.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OSRouteInfo) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        OSRouteInfo oSRouteInfo = new OSRouteInfo();
        identityMap.put(reservation, oSRouteInfo);
        // Read in the order write sent them: two doubles, then the int; changing one side needs
        // the same change on the other.
        oSRouteInfo.lat = parcel.readDouble();
        oSRouteInfo.lon = parcel.readDouble();
        // Only 1 reads back as true; any other int gives false.
        oSRouteInfo.hasHappened = parcel.readInt() == 1;
        // Stored under the writer's identity so a later mention of it in this parcel resolves to
        // this instance.
        identityMap.put(identity, oSRouteInfo);
        return oSRouteInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OSRouteInfo getParcel() {
        return oSRouteInfo;
    }
}
