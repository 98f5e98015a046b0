/*
 * Wraps a CalendarTimingModel so it can travel in an Android Parcel, using Parceler's
 * IdentityCollection so that an instance seen twice is written once and later appears only as its
 * token. write emits the token, then the timings map as a count followed by each key and a nested
 * TimingModel record, then interval and returnStartTime. read must consume the same values in the
 * same order. Nested TimingModel entries share the one identity map passed down, so a TimingModel
 * referenced twice in the map comes back as one object.
 */
package yoda.rearch.models.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CalendarTimingModel$$Parcelable implements Parcelable, ParcelWrapper<CalendarTimingModel> {

    private CalendarTimingModel calendarTimingModel;

    public CalendarTimingModel$$Parcelable(CalendarTimingModel calendarTimingModel) {
        this.calendarTimingModel = calendarTimingModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh identity map for each top-level write means token numbering starts anew for
        // every parcel.
        write(calendarTimingModel, parcel, flags, new IdentityCollection());
    }

    public static void write(CalendarTimingModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        int mapToken = identityMap.getKey(model);
        if (mapToken != -1) {
            // Already written: only the reference token goes into the parcel
            parcel.writeInt(mapToken);
        } else {
            parcel.writeInt(identityMap.put(model));
            // A size of -1 marks a null map, which read restores as null; an empty map writes 0
            // and comes back as an empty map.
            if (model.timings == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(model.timings.size());
                for (Map.Entry<String, TimingModel> entry : model.timings.entrySet()) {
                    parcel.writeString(entry.getKey());
                    TimingModel$$Parcelable.write(entry.getValue(), parcel, flags, identityMap);
                }
            }
            // The scalars follow the map entries, so any change to this order needs the same
            // change in read.
            parcel.writeInt(model.interval);
            parcel.writeLong(model.returnStartTime);
        }
    }

    public static final Creator<CalendarTimingModel$$Parcelable> CREATOR = new Creator<CalendarTimingModel$$Parcelable>() {

        @Override
        public CalendarTimingModel$$Parcelable createFromParcel(Parcel parcel) {
            return new CalendarTimingModel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CalendarTimingModel$$Parcelable[] newArray(int size) {
            return new CalendarTimingModel$$Parcelable[size];
        }
    };

    public static CalendarTimingModel read(Parcel parcel, IdentityCollection identityMap) {
        int mapToken = parcel.readInt();
        // A token that is already in the map refers back to an object read earlier from this same
        // parcel.
        if (identityMap.containsKey(mapToken)) {
            // A token that is only reserved means the instance is still being built
            if (identityMap.isReserved(mapToken))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (CalendarTimingModel) identityMap.get(mapToken);
        }
        // The model is registered under a reserved key before its fields are read, which is what
        // the loop check above sees as an instance still under construction.
        int reservedKey = identityMap.reserve();
        CalendarTimingModel model = new CalendarTimingModel();
        identityMap.put(reservedKey, model);
        LinkedHashMap<String, TimingModel> map;
        int size = parcel.readInt();
        if (size < 0) {
            map = null;
        } else {
            // The map is pre-sized from the count, and because LinkedHashMap keeps insertion
            // order, entries come back in the order write iterated them.
            map = new LinkedHashMap<String, TimingModel>(size);
            for (int i = 0; i < size; i++) {
                String key = parcel.readString();
                TimingModel value = TimingModel$$Parcelable.read(parcel, identityMap);
                map.put(key, value);
            }
        }
        model.timings = map;
        model.interval = parcel.readInt();
        model.returnStartTime = parcel.readLong();
        // Once all fields are set, registering under the parcel's token lets later back-references
        // to this instance resolve to it.
        identityMap.put(mapToken, model);
        return model;
    }

    @Override
    public CalendarTimingModel getParcel() {
        return calendarTimingModel;
    }

}
