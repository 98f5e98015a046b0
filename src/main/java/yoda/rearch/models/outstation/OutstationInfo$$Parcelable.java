/*
 * Parceler wrapper that writes an OutstationInfo into an Android Parcel and rebuilds it from one,
 * field by field. write and read must visit the fields in exactly the same order and with the same
 * types, because a Parcel carries no field names. Both use one IdentityCollection for the whole
 * object graph, so an instance already seen is written as its integer key alone. Nested models are
 * passed to their own $$Parcelable write or read with that same collection. CREATOR is the entry
 * point Android uses to restore the wrapper.
 */
package yoda.rearch.models.outstation;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.LocationData$$Parcelable;
import com.lorvinor.customer.outstation.model.CalendarType;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

import yoda.model.datetime.DateTimePickerInfo$$Parcelable;
import yoda.rearch.models.calendar.CalendarTimingModel$$Parcelable;
import yoda.rearch.models.outstation.category.TripTypes;
import yoda.rearch.models.outstation.category.TripTypes$$Parcelable;

public class OutstationInfo$$Parcelable implements Parcelable, ParcelWrapper<OutstationInfo> {

    /**
     * The wrapped model; writeToParcel serialises it and getParcel hands it back as is.
     */
    private OutstationInfo outstationInfo;

    public OutstationInfo$$Parcelable(OutstationInfo info) {
        outstationInfo = info;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each top-level write starts a fresh identity table, so sharing is tracked only within
        // this one object graph.
        write(outstationInfo, parcel, i, new IdentityCollection());
    }

    /**
     * Serialises one OutstationInfo and registers it first, so later references to the same
     * instance collapse to its key.
     */
    public static void write(OutstationInfo outstationinfo, Parcel parcel, int i, IdentityCollection identitycollection) {
        int key = identitycollection.getKey(outstationinfo);
        // A key of -1 means the instance is unseen. A repeat instance writes only its key, which
        // read resolves back to the earlier object.
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        // The key returned by put is written before any field, matching the int that read takes
        // first.
        parcel.writeInt(identitycollection.put(outstationinfo));
        parcel.writeString(outstationinfo.selectedRideType);
        String s;
        // The enum is stored by its constant name, with null stored as a null string. read turns
        // the name back with Enum.valueOf, so renaming a CalendarType constant makes parcels
        // written earlier fail to restore.
        if (outstationinfo.calendarType == null) {
            s = null;
        } else {
            s = outstationinfo.calendarType.name();
        }
        parcel.writeString(s);
        CalendarTimingModel$$Parcelable.write(outstationinfo.assuredPickupTimings, parcel, i, identitycollection);
        parcel.writeString(outstationinfo.calendarSubHeader);
        int disableReset;
        // Booleans travel as ints: 1 for true and 0 for false. read treats only 1 as true.
        if (outstationinfo.isToDisableReset) {
            disableReset = 1;
        } else {
            disableReset = 0;
        }
        parcel.writeInt(disableReset);
        CalendarTimingModel$$Parcelable.write(outstationinfo.pickupTimings, parcel, i, identitycollection);
        parcel.writeInt(outstationinfo.minTripTime);
        DateTimePickerInfo$$Parcelable.write(outstationinfo.dropInfo, parcel, i, identitycollection);
        parcel.writeString(outstationinfo.assuredDisclaimerImageUrl);
        parcel.writeLong(outstationinfo.returnDate);
        LocationData$$Parcelable.write(outstationinfo.pickLoc, parcel, i, identitycollection);
        LocationData$$Parcelable.write(outstationinfo.dropLoc, parcel, i, identitycollection);
        parcel.writeString(outstationinfo.rideMode);
        parcel.writeLong(outstationinfo.leaveDate);
        // A null list is written as length -1 so read can tell it apart from an empty list, which
        // is written as 0.
        if (outstationinfo.tripTypes == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(outstationinfo.tripTypes.size());
            Iterator iterator = outstationinfo.tripTypes.iterator();
            while (iterator.hasNext()) {
                TripTypes tripTypes = (TripTypes) iterator.next();
                TripTypes$$Parcelable.write(tripTypes, parcel, i, identitycollection);
            }
        }
        CalendarTimingModel$$Parcelable.write(outstationinfo.dropTimings, parcel, i, identitycollection);
        parcel.writeString(outstationinfo.calendarHeader);
        parcel.writeString(outstationinfo.assuredDisclaimerText);
        parcel.writeString(outstationinfo.category);
        DateTimePickerInfo$$Parcelable.write(outstationinfo.pickupInfo, parcel, i, identitycollection);
    }

    @Override
    public OutstationInfo getParcel() {
        return outstationInfo;
    }

    public static final Creator<OutstationInfo$$Parcelable> CREATOR = new Creator<OutstationInfo$$Parcelable>() {
        @Override
        public OutstationInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new OutstationInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public OutstationInfo$$Parcelable[] newArray(int i) {
            return new OutstationInfo$$Parcelable[i];
        }
    };

    /**
     * Rebuilds an OutstationInfo in the same field order write used. The leading int is either a
     * key already seen in this stream, which returns the shared instance, or the key for the new
     * instance.
     */
    public static OutstationInfo read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i)) {
            // A reserved key refers to an object that is still being built, so a back-reference to
            // it cannot be satisfied and reading stops.
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (OutstationInfo) identitycollection.get(i);
            }
        }
        // A slot is reserved and the empty instance placed in it before any field is read. The
        // instance is registered under the stream key i only at the end.
        int reservedKey = identitycollection.reserve();
        OutstationInfo outstationinfo = new OutstationInfo();
        identitycollection.put(reservedKey, outstationinfo);
        outstationinfo.selectedRideType = parcel.readString();
        String s = parcel.readString();
        CalendarType calendarType;
        if (s == null) {
            calendarType = null;
        } else {
            calendarType = Enum.valueOf(CalendarType.class, s);
        }
        outstationinfo.calendarType = calendarType;
        outstationinfo.assuredPickupTimings = CalendarTimingModel$$Parcelable.read(parcel, identitycollection);
        outstationinfo.calendarSubHeader = parcel.readString();
        boolean disableReset;
        if (parcel.readInt() == 1) {
            disableReset = true;
        } else {
            disableReset = false;
        }
        outstationinfo.isToDisableReset = disableReset;
        outstationinfo.pickupTimings = CalendarTimingModel$$Parcelable.read(parcel, identitycollection);
        outstationinfo.minTripTime = parcel.readInt();
        outstationinfo.dropInfo = DateTimePickerInfo$$Parcelable.read(parcel, identitycollection);
        outstationinfo.assuredDisclaimerImageUrl = parcel.readString();
        outstationinfo.returnDate = parcel.readLong();
        outstationinfo.pickLoc = LocationData$$Parcelable.read(parcel, identitycollection);
        outstationinfo.dropLoc = LocationData$$Parcelable.read(parcel, identitycollection);
        outstationinfo.rideMode = parcel.readString();
        outstationinfo.leaveDate = parcel.readLong();
        // A count of -1 restores a null list. For example, a count of 2 reads two TripTypes
        // entries into a list sized 2, and 0 gives an empty list.
        int prefCount = parcel.readInt();
        ArrayList<TripTypes> tripTypes = null;
        if (prefCount >= 0) {
            tripTypes = new ArrayList<TripTypes>(prefCount);
            int index = 0;
            while (index < prefCount) {
                TripTypes tripType = TripTypes$$Parcelable.read(parcel, identitycollection);
                tripTypes.add(tripType);
                index++;
            }
        }
        outstationinfo.tripTypes = tripTypes;
        outstationinfo.dropTimings = CalendarTimingModel$$Parcelable.read(parcel, identitycollection);
        outstationinfo.calendarHeader = parcel.readString();
        outstationinfo.assuredDisclaimerText = parcel.readString();
        outstationinfo.category = parcel.readString();
        outstationinfo.pickupInfo = DateTimePickerInfo$$Parcelable.read(parcel, identitycollection);
        // Registering under i lets later occurrences of the same key return this instance.
        identitycollection.put(i, outstationinfo);
        return outstationinfo;
    }
}
