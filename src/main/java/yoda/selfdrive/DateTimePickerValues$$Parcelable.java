/*
 * Wraps a DateTimePickerValues object so it can travel in an Android Parcel, writing its seven
 * long fields and one string in a fixed order and reading them back in that same order. The
 * CREATOR rebuilds a wrapper from a parcel through read, and writeToParcel goes through write;
 * each of these top-level calls starts a fresh IdentityCollection. An integer id comes before the
 * fields, so an instance seen twice in one pass is sent as its id only and is restored as the same
 * object.
 */
package yoda.selfdrive;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DateTimePickerValues$$Parcelable
    implements Parcelable, ParcelWrapper<DateTimePickerValues>
{

    private DateTimePickerValues dateTimePickerValues;
    /**
     * Android finds this field by name to rebuild wrappers; createFromParcel decodes the payload
     * through read and wraps the result.
     */
    public static final Parcelable.Creator<DateTimePickerValues$$Parcelable> CREATOR = new Parcelable.Creator<DateTimePickerValues$$Parcelable>() {

        @Override
        public DateTimePickerValues$$Parcelable createFromParcel(Parcel parcel) {
            return new DateTimePickerValues$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public DateTimePickerValues$$Parcelable[] newArray(int size) {
            return new DateTimePickerValues$$Parcelable[size] ;
        }

    };

    public DateTimePickerValues$$Parcelable(DateTimePickerValues values) {
        dateTimePickerValues = values;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(dateTimePickerValues, parcel, flags, new IdentityCollection());
    }

    /**
     * The order of writes here is the wire format: read must consume exactly the same sequence, so
     * adding or reordering a field needs the same change in both methods.
     */
    public static void write(DateTimePickerValues values, Parcel parcel, int flags, IdentityCollection identitycollection) {
        int i = identitycollection.getKey(values);
        // -1 means the instance has not been written yet
        if (i == -1) {
            // put registers the instance and returns its new id, which the reader later uses as
            // the key for this object.
            parcel.writeInt(identitycollection.put(values));
            parcel.writeLong(values.maxStartTime);
            parcel.writeLong(values.minStartWithMinutes);
            parcel.writeLong(values.selectedTime);
            parcel.writeLong(values.minEndTime);
            parcel.writeLong(values.maxEndTime);
            parcel.writeString(values.disableType);
            parcel.writeLong(values.minStartTime);
            parcel.writeLong(values.minStartInterval);
        } else {
            // Already written in this pass, so only the id goes out and no fields follow it.
            parcel.writeInt(i);
        }
    }

    /**
     * An id already stored returns the earlier object, so shared references come back shared; a
     * reserved id means that object is still being built, which would loop forever, so it throws
     * instead.
     */
    public static DateTimePickerValues read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i)) {
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (DateTimePickerValues)identitycollection.get(i);
            }
        }
        // A slot is reserved and filled before any field is read, then the finished object is
        // stored again under the id taken from the stream so later references to it resolve.
        int j = identitycollection.reserve();
        DateTimePickerValues values = new DateTimePickerValues();
        identitycollection.put(j, values);
        values.maxStartTime = parcel.readLong();
        values.minStartWithMinutes = parcel.readLong();
        values.selectedTime = parcel.readLong();
        values.minEndTime = parcel.readLong();
        values.maxEndTime = parcel.readLong();
        values.disableType = parcel.readString();
        values.minStartTime = parcel.readLong();
        values.minStartInterval = parcel.readLong();
        identitycollection.put(i, values);
        return values;
    }

    @Override
    public DateTimePickerValues getParcel() {
        return dateTimePickerValues;
    }
}
