/*
 * Flattens an OlaShareRideCost.OverPolyLine, whose only data is a points string, into a Parcel and
 * rebuilds it, using the same identity-first layout as the enclosing OlaShareRideCost wrapper.
 * OlaShareRideCost$$Parcelable calls write and read directly with its own IdentityCollection, so
 * the polyline's data sits inline in the parent's parcel. CREATOR and writeToParcel start a fresh
 * map when the polyline is parcelled on its own.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class OlaShareRideCost$OverPolyLine$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<OlaShareRideCost.OverPolyLine> {
    private OlaShareRideCost.OverPolyLine overPolyLine;

    /**
     * Each decode through this field gets its own identity map, separate from any parent's.
     */
    public static final Creator<OlaShareRideCost$OverPolyLine$$Parcelable> CREATOR = new Creator<OlaShareRideCost$OverPolyLine$$Parcelable>() {
        @Override
        public OlaShareRideCost$OverPolyLine$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaShareRideCost$OverPolyLine$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public OlaShareRideCost$OverPolyLine$$Parcelable[] newArray(int size) {
            return new OlaShareRideCost$OverPolyLine$$Parcelable[size];
        }
    };

    public OlaShareRideCost$OverPolyLine$$Parcelable(OlaShareRideCost.OverPolyLine line) {
        overPolyLine = line;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(overPolyLine, parcel, flags, new IdentityCollection());
    }

    /**
     * For a first occurrence the layout is two entries: the key returned by put, then points,
     * which may be null.
     */
    public static void write(OlaShareRideCost.OverPolyLine line, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is stored only as its identity.
        int identity = identityMap.getKey(line);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(line));
            parcel.writeString(line.points);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored instance when the key is already known. Otherwise it builds a new one,
     * registers it before reading points, and records it under the parcel's identity.
     */
    public static OlaShareRideCost.OverPolyLine read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (OlaShareRideCost.OverPolyLine)identityMap.get(identity);
            }
        } else {
            int reservation = identityMap.reserve();
            OlaShareRideCost.OverPolyLine olaShareRideCostOverPolyLine = new OlaShareRideCost.OverPolyLine();
            identityMap.put(reservation, olaShareRideCostOverPolyLine);
            olaShareRideCostOverPolyLine.points = parcel.readString();
            // From here on, a repeat of this key in the same parcel returns this object.
            identityMap.put(identity, olaShareRideCostOverPolyLine);
            return olaShareRideCostOverPolyLine;
        }
    }

    @Override
    public OlaShareRideCost.OverPolyLine getParcel() {
        // After createFromParcel this is the rebuilt polyline.
        return overPolyLine;
    }
}
