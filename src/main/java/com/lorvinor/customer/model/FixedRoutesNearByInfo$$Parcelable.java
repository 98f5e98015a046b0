/*
 * Parceler wrapper that flattens a FixedRoutesNearByInfo into an Android Parcel and rebuilds it,
 * passing its three LabelPosition fields to LabelPosition$$Parcelable with the same
 * IdentityCollection. write() and read() must visit fields in one identical order, and the
 * IdentityCollection lets an instance already sent be referenced by key alone.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FixedRoutesNearByInfo$$Parcelable
    implements Parcelable, ParcelWrapper<FixedRoutesNearByInfo>
{

    private FixedRoutesNearByInfo fixedRoutesNearByInfo;
    /**
     * Each parcel read starts a new empty IdentityCollection.
     */
    public static final Parcelable.Creator<FixedRoutesNearByInfo$$Parcelable> CREATOR = new Parcelable.Creator<FixedRoutesNearByInfo$$Parcelable>() {


        public FixedRoutesNearByInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new FixedRoutesNearByInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public FixedRoutesNearByInfo$$Parcelable[] newArray(int size) {
            return new FixedRoutesNearByInfo$$Parcelable[size];
        }

    }
    ;

    public FixedRoutesNearByInfo$$Parcelable(FixedRoutesNearByInfo info) {
        fixedRoutesNearByInfo = info;
    }

    public static FixedRoutesNearByInfo read(Parcel parcel, IdentityCollection identitycollection) {
        // This first int is the one write() puts first. When identitycollection.containsKey(i) holds,
        // nothing more is read for this object.
        int i = parcel.readInt();
        // A known key whose slot is only reserved belongs to an object still being built, which is
        // a reference loop; a filled slot returns the shared instance.
        if (identitycollection.containsKey(i)) {
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (FixedRoutesNearByInfo)identitycollection.get(i);
            }
        }
        // Registering the instance before its fields are read marks it as in progress while the
        // nested LabelPosition reads run.
        int j = identitycollection.reserve();
        FixedRoutesNearByInfo info = new FixedRoutesNearByInfo();
        identitycollection.put(j, info);
        // Reads mirror write() one for one; swapping polyline and routeEndPos here would hand one
        // field's bytes to the other and shift every later read.
        info.eta = parcel.readInt();
        info.pickupAddress = parcel.readString();
        info.labelPos = LabelPosition$$Parcelable.read(parcel, identitycollection);
        info.routeStartPos = LabelPosition$$Parcelable.read(parcel, identitycollection);
        info.from = parcel.readString();
        info.id = parcel.readString();
        info.availability = parcel.readString();
        info.to = parcel.readString();
        info.routeEndPos = LabelPosition$$Parcelable.read(parcel, identitycollection);
        info.polyline = parcel.readString();
        info.routeName = parcel.readString();
        info.info = parcel.readString();
        // Maps the writer's key to this instance for later back-references.
        identitycollection.put(i, info);
        return info;
    }

    public static void write(FixedRoutesNearByInfo info, Parcel parcel, int i, IdentityCollection identitycollection) {
        // -1 means not yet written; otherwise only the key goes out and read() returns the shared
        // instance.
        int j = identitycollection.getKey(info);
        if (j != -1) {
            parcel.writeInt(j);
            return;
        }
        parcel.writeInt(identitycollection.put(info));
        parcel.writeInt(info.eta);
        parcel.writeString(info.pickupAddress);
        LabelPosition$$Parcelable.write(info.labelPos, parcel, i, identitycollection);
        LabelPosition$$Parcelable.write(info.routeStartPos, parcel, i, identitycollection);
        parcel.writeString(info.from);
        parcel.writeString(info.id);
        parcel.writeString(info.availability);
        parcel.writeString(info.to);
        LabelPosition$$Parcelable.write(info.routeEndPos, parcel, i, identitycollection);
        parcel.writeString(info.polyline);
        parcel.writeString(info.routeName);
        parcel.writeString(info.info);
    }

    public int describeContents() {
        return 0;
    }

    public FixedRoutesNearByInfo getParcel() {
        return fixedRoutesNearByInfo;
    }

    /**
     * Fresh IdentityCollection per call, so keys are shared only within one write.
     */
    public void writeToParcel(Parcel parcel, int i) {
        write(fixedRoutesNearByInfo, parcel, i, new IdentityCollection());
    }

}
