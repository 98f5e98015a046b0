/*
 * Parceler wrapper for OutstationPreBookingModel.Notes. write stores an identity key, the header
 * and the list of item strings, and read rebuilds them in the same order. A shared
 * IdentityCollection lets a Notes instance used more than once in one graph be written once and
 * referenced by key after that. CREATOR is what Android calls to rebuild the wrapper from a
 * Parcel.
 */
package yoda.rearch.models.outstation.booking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class OutstationPreBookingModel$Notes$$Parcelable implements Parcelable, ParcelWrapper<OutstationPreBookingModel.Notes> {

    private OutstationPreBookingModel.Notes wrappedNotes;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(wrappedNotes, parcel, i, new IdentityCollection());
    }

    public static void write(OutstationPreBookingModel.Notes notes, Parcel parcel, int i, IdentityCollection identitycollection) {
        int key = identitycollection.getKey(notes);
        // The instance was already written in this graph, so the key alone stands for it.
        if (key != -1) {
            parcel.writeInt(key);
            return;
        } else {
            parcel.writeInt(identitycollection.put(notes));
            parcel.writeString(notes.header);
            Iterator iterator = null;
            // A null item list is written as -1 and the write ends there. The header is already
            // written, so read still finds the header followed by the count.
            if (notes.items == null) {
                parcel.writeInt(-1);
                return;
            } else {
                // The size comes before the strings so read knows how many to take. For example,
                // two items write 2, then each string in list order.
                parcel.writeInt(notes.items.size());
                iterator = notes.items.iterator();
            }
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                parcel.writeString(item);
            }

            return;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OutstationPreBookingModel.Notes getParcel() {
        return wrappedNotes;
    }

    public OutstationPreBookingModel$Notes$$Parcelable(OutstationPreBookingModel.Notes notes) {
        wrappedNotes = notes;
    }

    public static final Creator<OutstationPreBookingModel$Notes$$Parcelable> CREATOR = new Creator<OutstationPreBookingModel$Notes$$Parcelable>() {
        @Override
        public OutstationPreBookingModel$Notes$$Parcelable createFromParcel(Parcel parcel) {
            return new OutstationPreBookingModel$Notes$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public OutstationPreBookingModel$Notes$$Parcelable[] newArray(int i) {
            return new OutstationPreBookingModel$Notes$$Parcelable[i];
        }
    };

    /**
     * Mirrors write: key, header, count, then that many strings. A count of -1 leaves items null,
     * while 0 gives an empty list.
     */
    public static OutstationPreBookingModel.Notes read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i)) {
            // A reserved key refers to a Notes still under construction, so reading stops instead
            // of returning a half-built object.
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (OutstationPreBookingModel.Notes) identitycollection.get(i);
            }
        }
        int reservedKey = identitycollection.reserve();
        OutstationPreBookingModel.Notes notes = new OutstationPreBookingModel.Notes();
        identitycollection.put(reservedKey, notes);
        notes.header = parcel.readString();
        int size = parcel.readInt();
        ArrayList<String> arraylist = null;
        if (size >= 0) {
            arraylist = new ArrayList<String>(size);
            for (int k = 0; k < size; k++) {
                String s = parcel.readString();
                arraylist.add(s);
            }

        }
        notes.items = arraylist;
        // Registered under the stream key so later repeats of that key reuse this same instance.
        identitycollection.put(i, notes);
        return notes;
    }
}
