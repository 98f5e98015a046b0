/*
 * Moves a TimingModel through an Android Parcel as an identity token followed by startTime and
 * returnTime, both as longs. The static write and read are also called by
 * CalendarTimingModel$$Parcelable, which passes its own identity map so that shared TimingModel
 * instances are written once and restored as one object.
 */
package yoda.rearch.models.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TimingModel$$Parcelable implements Parcelable, ParcelWrapper<TimingModel> {

    private TimingModel timingModel;

    public TimingModel$$Parcelable(TimingModel timingModel) {
        this.timingModel = timingModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(timingModel, parcel, flags, new IdentityCollection());
    }

    public static void write(TimingModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        int mapToken = identityMap.getKey(model);
        if (mapToken != -1) {
            // Already written: only the reference token goes into the parcel
            parcel.writeInt(mapToken);
        } else {
            // put gives an unseen model a new token, and read expects that token before the two
            // fields.
            parcel.writeInt(identityMap.put(model));
            // read takes startTime and then returnTime, so these two writes must stay in this
            // order.
            parcel.writeLong(model.startTime);
            parcel.writeLong(model.returnTime);
        }
    }

    public static final Creator<TimingModel$$Parcelable> CREATOR = new Creator<TimingModel$$Parcelable>() {

        @Override
        public TimingModel$$Parcelable createFromParcel(Parcel parcel) {
            return new TimingModel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TimingModel$$Parcelable[] newArray(int size) {
            return new TimingModel$$Parcelable[size];
        }
    };

    public static TimingModel read(Parcel parcel, IdentityCollection identityMap) {
        int mapToken = parcel.readInt();
        if (identityMap.containsKey(mapToken)) {
            // A token that is only reserved means the instance is still being built
            if (identityMap.isReserved(mapToken))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (TimingModel) identityMap.get(mapToken);
        }
        // Reserving a key before the fields are read marks the instance as under construction for
        // the loop check above.
        int reservedKey = identityMap.reserve();
        TimingModel model = new TimingModel();
        identityMap.put(reservedKey, model);
        model.startTime = parcel.readLong();
        model.returnTime = parcel.readLong();
        // Registering under the parcel's token lets a later back-reference in the same parcel
        // return this object.
        identityMap.put(mapToken, model);
        return model;
    }

    @Override
    public TimingModel getParcel() {
        return timingModel;
    }

}
