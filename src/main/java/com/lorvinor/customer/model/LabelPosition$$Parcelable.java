/*
 * Moves a LabelPosition into and out of an Android Parcel under the Parceler wrapper contract. The
 * static write and read exchange an integer token followed by two doubles, and an
 * IdentityCollection maps tokens to instances. writeToParcel and CREATOR.createFromParcel each
 * start with an empty collection, so repeated positions collapse to a token only within one
 * parcel.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LabelPosition$$Parcelable
    implements Parcelable, ParcelWrapper<LabelPosition>
{

    private LabelPosition labelPosition;
    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<LabelPosition$$Parcelable> CREATOR = new Creator<LabelPosition$$Parcelable>() {


        @Override
        public LabelPosition$$Parcelable createFromParcel(Parcel parcel) {
            return new LabelPosition$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public LabelPosition$$Parcelable[] newArray(int size) {
            return new LabelPosition$$Parcelable[size] ;
        }

    };

    public LabelPosition$$Parcelable(LabelPosition position) {
        labelPosition = position;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(labelPosition, parcel, flags, new IdentityCollection());
    }

    /**
     * lng is written before lat, and read relies on that order. For example, lng 2.0 and lat 1.0
     * are written as the token, then 2.0, then 1.0. Swapping the two writes would silently
     * exchange the coordinates.
     */
    public static void write(LabelPosition position, Parcel parcel, int flags, IdentityCollection identityMap) {
        int token = identityMap.getKey(position);
        if (token != -1) {
            parcel.writeInt(token);
        } else {
            parcel .writeInt(identityMap.put(position));
            parcel .writeDouble(position.lng);
            parcel .writeDouble(position.lat);
        }
    }

    public static LabelPosition read(Parcel parcel, IdentityCollection identityMap) {
        int token = parcel.readInt();
        if (identityMap.containsKey(token)) {
            // A reserved token means this position is still being read further up, so it cannot be
            // returned.
            if (identityMap.isReserved(token)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (LabelPosition) identityMap.get(token);
        }
        LabelPosition position = new LabelPosition();
        int nextToken = identityMap .reserve();
        // The position is held under a reserved key while its coordinates are read.
        identityMap.put(nextToken, position);
        position .lng = parcel .readDouble();
        position .lat = parcel .readDouble();
        // Mapping the parcel's token to the finished position lets later repeats of that token
        // return this same object.
        identityMap.put(token, position);
        return position;
    }

    @Override
    public LabelPosition getParcel() {
        return labelPosition;
    }

}
