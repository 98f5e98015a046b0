/*
 * Packs a TripTypes object into an Android Parcel and rebuilds it from one. write emits an
 * identity int and, for an object not yet seen in the IdentityCollection, follows it with the six
 * fields in a fixed order. read consumes the same sequence and returns the earlier instance when
 * an identity repeats. The wrapper instance, CREATOR and getParcel tie these static helpers to the
 * Parcelable contract, and each top-level call starts an empty IdentityCollection.
 */
package yoda.rearch.models.outstation.category;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class TripTypes$$Parcelable
    implements Parcelable, ParcelWrapper<yoda.rearch.models.outstation.category.TripTypes>
{

    private yoda.rearch.models.outstation.category.TripTypes tripTypes;
    /**
     * Android rebuilds the wrapper through this static CREATOR. Because each call starts an empty
     * collection, identities only resolve within one parcel.
     */
    public final static Parcelable.Creator<TripTypes$$Parcelable> CREATOR = new Creator<TripTypes$$Parcelable>() {


        public TripTypes$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new TripTypes$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public TripTypes$$Parcelable[] newArray(int size) {
            return new TripTypes$$Parcelable[size] ;
        }

    }
    ;

    public TripTypes$$Parcelable(yoda.rearch.models.outstation.category.TripTypes tripTypes) {
        this.tripTypes = tripTypes;
    }

    @Override
    public int describeContents() {
        // Zero, because only ints and strings are written and no file descriptors are placed in
        // the parcel.
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(tripTypes, parcel, flags, new IdentityCollection());
    }

    public static TripTypes read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        // The leading int is the identity that write emitted. If the collection already holds it,
        // the object appeared earlier in this parcel and no field data follows.
        int identity = parcel .readInt();
        if (identityCollection .containsKey(identity)) {
            // An identity that is still only reserved has no finished object behind it, so the
            // method throws instead of returning that entry.
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((yoda.rearch.models.outstation.category.TripTypes) identityCollection .get(identity));
        }
        int reservation = identityCollection .reserve();
        // A no-arg constructor plus direct field assignment is used here. It depends on TripTypes
        // keeping a public empty constructor and public fields.
        yoda.rearch.models.outstation.category.TripTypes tripTypes = new yoda.rearch.models.outstation.category.TripTypes();
        identityCollection .put(reservation, tripTypes);
        // Fields are read in exactly the order write emits them, and reordering either side shifts
        // every later value. Only 1 maps to true, so any other int reads as false.
        tripTypes .isAvailable = (parcel .readInt() == 1);
        tripTypes .headerText = parcel .readString();
        tripTypes .headerSubText = parcel .readString();
        tripTypes .type = parcel .readString();
        tripTypes .alertText = parcel .readString();
        tripTypes .alertSubText = parcel .readString();
        // Registering the finished object under the parcel's identity lets a later repeat of that
        // identity return this same instance.
        identityCollection .put(identity, tripTypes);
        return tripTypes;
    }

    public static void write(yoda.rearch.models.outstation.category.TripTypes tripTypes, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey yields -1 for an object not yet in this collection. A known object is written as
        // its identity alone, so a repeated reference reads back as one shared instance.
        int identity = identityCollection .getKey(tripTypes);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityCollection .put(tripTypes));
            // The boolean travels as an int, 1 or 0, which read turns back into true only for 1.
            parcel .writeInt(tripTypes .isAvailable?1 : 0);
            parcel .writeString(tripTypes .headerText);
            parcel .writeString(tripTypes .headerSubText);
            parcel .writeString(tripTypes .type);
            parcel .writeString(tripTypes .alertText);
            parcel .writeString(tripTypes .alertSubText);
        }
    }

    @Override
    public yoda.rearch.models.outstation.category.TripTypes getParcel() {
        return tripTypes;
    }

}
