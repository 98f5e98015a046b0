/*
 * Moves a WalkToShareDetail through an Android Parcel and passes its four LocationPoint fields to
 * LocationPoint$$Parcelable using the same IdentityCollection. Because that collection is shared,
 * a LocationPoint instance held by two fields is written once and read back as one shared
 * instance. Nine values are written in a fixed interleaved order, and read must mirror that order
 * value for value.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class WalkToShareDetail$$Parcelable implements Parcelable, ParcelWrapper<WalkToShareDetail> {
    private WalkToShareDetail walkToShareDetail$$1;
    public static final Creator<WalkToShareDetail$$Parcelable> CREATOR = new Creator<WalkToShareDetail$$Parcelable>() {
        @Override
        public WalkToShareDetail$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Each top-level read starts with a new IdentityCollection instance, so nothing carries over between
            // separate parcels.
            return new WalkToShareDetail$$Parcelable(WalkToShareDetail$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public WalkToShareDetail$$Parcelable[] newArray(int size) {
            return new WalkToShareDetail$$Parcelable[size];
        }
    };

    public WalkToShareDetail$$Parcelable(WalkToShareDetail walkToShareDetail$$2) {
        this.walkToShareDetail$$1 = walkToShareDetail$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(this.walkToShareDetail$$1, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(WalkToShareDetail walkToShareDetail$$0, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
        // -1 from getKey means this object is not yet written in this parcel; any other key is
        // written alone, with no fields after it.
        int identity$$1 = identity$$0.getKey(walkToShareDetail$$0);
        if(identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
        } else {
            parcel$$1.writeInt(identity$$0.put(walkToShareDetail$$0));
            // Passing identity$$0 through lets nested points reuse keys: if pickup and
            // walkToSharePickup are the same object, the later of the two writes emits only that
            // object's key.
            LocationPoint$$Parcelable.write(walkToShareDetail$$0.drop, parcel$$1, flags, identity$$0);
            parcel$$1.writeString(walkToShareDetail$$0.ctaAccept);
            LocationPoint$$Parcelable.write(walkToShareDetail$$0.walkToSharePickup, parcel$$1, flags, identity$$0);
            parcel$$1.writeString(walkToShareDetail$$0.ctaSkip);
            LocationPoint$$Parcelable.write(walkToShareDetail$$0.pickup, parcel$$1, flags, identity$$0);
            parcel$$1.writeString(walkToShareDetail$$0.header);
            LocationPoint$$Parcelable.write(walkToShareDetail$$0.walkToShareDrop, parcel$$1, flags, identity$$0);
            parcel$$1.writeString(walkToShareDetail$$0.title);
            parcel$$1.writeString(walkToShareDetail$$0.subHeader);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public WalkToShareDetail getParcel() {
        return this.walkToShareDetail$$1;
    }

    public static WalkToShareDetail read(Parcel parcel$$5, IdentityCollection identity$$2) {
        int identity$$3 = parcel$$5.readInt();
        WalkToShareDetail walkToShareDetail$$3;
        // A key that is already present is either a finished instance, which is reused, or one
        // that is only reserved, which means a nested read looped back to it.
        if(identity$$2.containsKey(identity$$3)) {
            if(identity$$2.isReserved(identity$$3)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                walkToShareDetail$$3 = (WalkToShareDetail)identity$$2.get(identity$$3);
                return walkToShareDetail$$3;
            }
        } else {
            // Reserving the slot before the four nested LocationPoint reads marks this detail as
            // under construction while those reads run.
            int reservation$$0 = identity$$2.reserve();
            walkToShareDetail$$3 = new WalkToShareDetail();
            identity$$2.put(reservation$$0, walkToShareDetail$$3);
            // Reads follow the write order exactly: drop, ctaAccept, walkToSharePickup, ctaSkip,
            // pickup, header, walkToShareDrop, title, subHeader. Swapping any pair would shift
            // every later value.
            walkToShareDetail$$3.drop = LocationPoint$$Parcelable.read(parcel$$5, identity$$2);
            walkToShareDetail$$3.ctaAccept = parcel$$5.readString();
            walkToShareDetail$$3.walkToSharePickup = LocationPoint$$Parcelable.read(parcel$$5, identity$$2);
            walkToShareDetail$$3.ctaSkip = parcel$$5.readString();
            walkToShareDetail$$3.pickup = LocationPoint$$Parcelable.read(parcel$$5, identity$$2);
            walkToShareDetail$$3.header = parcel$$5.readString();
            walkToShareDetail$$3.walkToShareDrop = LocationPoint$$Parcelable.read(parcel$$5, identity$$2);
            walkToShareDetail$$3.title = parcel$$5.readString();
            walkToShareDetail$$3.subHeader = parcel$$5.readString();
            // Records the finished instance under the key read from the parcel, so later
            // references to that key in the same parcel return this instance.
            identity$$2.put(identity$$3, walkToShareDetail$$3);
            return walkToShareDetail$$3;
        }
    }
}
