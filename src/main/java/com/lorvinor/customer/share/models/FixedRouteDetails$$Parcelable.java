/*
 * Serializes a FixedRouteDetails to an Android Parcel and back with Parceler. Each top-level write
 * or read starts a fresh IdentityCollection, and the nested route writers and readers share it. An
 * object met twice in one parcel is written once, later referenced by its id, and restored as one
 * shared instance. The record is an identity int followed by fixedRoute, normalRoute and
 * walkToShareRoute in that order, and read must consume the fields in the same order.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FixedRouteDetails$$Parcelable
    implements Parcelable, ParcelWrapper<com.lorvinor.customer.share.models.FixedRouteDetails>
{

    private com.lorvinor.customer.share.models.FixedRouteDetails fixedRouteDetails$$0;

    public final static Creator<FixedRouteDetails$$Parcelable> CREATOR = new Creator<FixedRouteDetails$$Parcelable>() {


        @Override
        public FixedRouteDetails$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
            // Each parcel read starts with an empty identity context, so ids only have meaning
            // within one parcel.
            return new FixedRouteDetails$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public FixedRouteDetails$$Parcelable[] newArray(int size) {
            return new FixedRouteDetails$$Parcelable[size] ;
        }

    };

    public FixedRouteDetails$$Parcelable(com.lorvinor.customer.share.models.FixedRouteDetails fixedRouteDetails$$2) {
        fixedRouteDetails$$0 = fixedRouteDetails$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$1, int flags) {
        write(fixedRouteDetails$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(com.lorvinor.customer.share.models.FixedRouteDetails fixedRouteDetails$$3, android.os.Parcel parcel$$2, int flags, IdentityCollection parcelContext$$4) {
        int identity;
        // A key other than -1 means this instance was already written into this parcel, so only
        // its id is written. For example, if the same FixedRouteDetails is reached twice, the
        // second write is a single int.
        identity = parcelContext$$4.getKey(fixedRouteDetails$$3);
        if (identity != - 1) {
            parcel$$2.writeInt(identity);
        } else {
            identity = parcelContext$$4.put(fixedRouteDetails$$3);
            parcel$$2.writeInt(identity);
            // This field order is the wire format. Changing it without changing read in step
            // misreads every later value.
            RouteDetail$$Parcelable.write(fixedRouteDetails$$3.fixedRoute, parcel$$2, flags, parcelContext$$4);
            RouteDetail$$Parcelable.write(fixedRouteDetails$$3.normalRoute, parcel$$2, flags, parcelContext$$4);
            WalkToShareDetail$$Parcelable.write(fixedRouteDetails$$3.walkToShareRoute, parcel$$2, flags, parcelContext$$4);
        }
    }

    public static com.lorvinor.customer.share.models.FixedRouteDetails read(android.os.Parcel parcel$$5, IdentityCollection parcelContext$$6) {
        int identity$$0;
        identity$$0 = parcel$$5.readInt();
        com.lorvinor.customer.share.models.FixedRouteDetails fixedRouteDetails$$4;
        if (parcelContext$$6.containsKey(identity$$0)) {
            if (parcelContext$$6.isReserved(identity$$0)) {
                // An id that is still reserved means a nested read reached this instance before
                // its fields were finished, and this reader cannot resolve that.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            fixedRouteDetails$$4 = ((com.lorvinor.customer.share.models.FixedRouteDetails) parcelContext$$6.get(identity$$0));
        } else {
            // The instance is registered under a reserved id while its fields are read
            int reservation$$0 = parcelContext$$6.reserve();
            fixedRouteDetails$$4 = new com.lorvinor.customer.share.models.FixedRouteDetails();
            parcelContext$$6.put(reservation$$0, fixedRouteDetails$$4);
            fixedRouteDetails$$4.fixedRoute = RouteDetail$$Parcelable.read(parcel$$5, parcelContext$$6);
            fixedRouteDetails$$4.normalRoute = RouteDetail$$Parcelable.read(parcel$$5, parcelContext$$6);
            fixedRouteDetails$$4.walkToShareRoute = WalkToShareDetail$$Parcelable.read(parcel$$5, parcelContext$$6);
            // Once all fields are read, the instance is also stored under the id taken from the
            // parcel, so later back-references to that id resolve to it.
            parcelContext$$6.put(identity$$0, fixedRouteDetails$$4);
        }
        return fixedRouteDetails$$4;
    }

    @Override
    public com.lorvinor.customer.share.models.FixedRouteDetails getParcel() {
        return fixedRouteDetails$$0;
    }

    @Override
    public int describeContents() {
        // Zero, so no file descriptors are reported in the contents.
        return 0;
    }

}
