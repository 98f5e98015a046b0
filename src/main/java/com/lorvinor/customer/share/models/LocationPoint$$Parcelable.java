/*
 * Serializes a LocationPoint to an Android Parcel and back with Parceler: an identity int, then
 * address, lng and lat, read back in the same order. One IdentityCollection per top-level parcel
 * makes a point written twice appear once and come back as a single instance.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LocationPoint$$Parcelable
    implements Parcelable, ParcelWrapper<com.lorvinor.customer.share.models.LocationPoint>
{

    private com.lorvinor.customer.share.models.LocationPoint locationPoint$$0;

    public final static Creator<LocationPoint$$Parcelable> CREATOR = new Creator<LocationPoint$$Parcelable>() {


        @Override
        public LocationPoint$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            return new LocationPoint$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public LocationPoint$$Parcelable[] newArray(int size) {
            return new LocationPoint$$Parcelable[size] ;
        }

    };

    public LocationPoint$$Parcelable(com.lorvinor.customer.share.models.LocationPoint locationPoint$$2) {
        locationPoint$$0 = locationPoint$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$1, int flags) {
        write(locationPoint$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(com.lorvinor.customer.share.models.LocationPoint locationPoint$$3, android.os.Parcel parcel$$2, int flags, IdentityCollection parcelContext$$4) {
        int identity;
        identity = parcelContext$$4.getKey(locationPoint$$3);
        // A known key means the point was already written earlier in this parcel, so only its id
        // goes out.
        if (identity != - 1) {
            parcel$$2.writeInt(identity);
        } else {
            identity = parcelContext$$4.put(locationPoint$$3);
            parcel$$2.writeInt(identity);
            parcel$$2.writeString(locationPoint$$3.address);
            // lng is written before lat. Both are doubles, so changing the order on one side only
            // would silently swap the coordinates instead of failing.
            parcel$$2.writeDouble(locationPoint$$3.lng);
            parcel$$2.writeDouble(locationPoint$$3.lat);
        }
    }

    public static com.lorvinor.customer.share.models.LocationPoint read(android.os.Parcel parcel$$5, IdentityCollection parcelContext$$6) {
        int identity$$0;
        identity$$0 = parcel$$5.readInt();
        com.lorvinor.customer.share.models.LocationPoint locationPoint$$4;
        if (parcelContext$$6.containsKey(identity$$0)) {
            if (parcelContext$$6.isReserved(identity$$0)) {
                // Reached only when a point's own fields lead back to it while it is still being
                // read.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            locationPoint$$4 = ((com.lorvinor.customer.share.models.LocationPoint) parcelContext$$6.get(identity$$0));
        } else {
            // The instance is registered under a reserved id while its fields are read
            int reservation$$0 = parcelContext$$6.reserve();
            // Built with the no-argument constructor, then its fields are set directly in write
            // order.
            locationPoint$$4 = new com.lorvinor.customer.share.models.LocationPoint();
            parcelContext$$6.put(reservation$$0, locationPoint$$4);
            locationPoint$$4.address = parcel$$5.readString();
            locationPoint$$4.lng = parcel$$5.readDouble();
            locationPoint$$4.lat = parcel$$5.readDouble();
            // Also stored under the id read from the parcel, so later back-references to it
            // resolve to this instance.
            parcelContext$$6.put(identity$$0, locationPoint$$4);
        }
        return locationPoint$$4;
    }

    @Override
    public com.lorvinor.customer.share.models.LocationPoint getParcel() {
        return locationPoint$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
