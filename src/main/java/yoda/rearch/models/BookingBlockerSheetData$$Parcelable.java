/*
 * Moves a BookingBlockerSheetData into and out of an Android Parcel as a Parceler ParcelWrapper.
 * writeToParcel and createFromParcel each start a fresh IdentityCollection and hand off to the
 * static write and read, which take the collection as a parameter so it can be shared across one
 * parcel. An instance already met in that parcel is written as its key alone and read back as the
 * same object. Because the parcel holds no field names, write and read must keep the same order
 * and types.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for BookingBlockerSheetData (a Kotlin data class, built through its
 * constructor). Read and write keep one order: identity key, text, header, icon, ctaList,
 * primaryCTA, secondaryCTA, type, blockerType, ttl, isShown, isAccepted.
 */
public class BookingBlockerSheetData$$Parcelable
        implements Parcelable, ParcelWrapper<BookingBlockerSheetData> {
    private BookingBlockerSheetData bookingBlockerSheetData$$0;

    public BookingBlockerSheetData$$Parcelable(BookingBlockerSheetData bookingBlockerSheetData$$2) {
        bookingBlockerSheetData$$0 = bookingBlockerSheetData$$2;
    }

    /**
     * Android calls this to rebuild the wrapper on the receiving side; each rebuild starts with an
     * empty identity collection.
     */
    public static final Creator<BookingBlockerSheetData$$Parcelable> CREATOR =
            new Creator<BookingBlockerSheetData$$Parcelable>() {
                @Override
                public BookingBlockerSheetData$$Parcelable[] newArray(int size) {
                    return new BookingBlockerSheetData$$Parcelable[size];
                }

                @Override
                public BookingBlockerSheetData$$Parcelable createFromParcel(Parcel parcel) {
                    return new BookingBlockerSheetData$$Parcelable(read(parcel, new IdentityCollection()));
                }
            };

    public static BookingBlockerSheetData read(Parcel parcel, IdentityCollection identitity) {
        int identity0 = parcel.readInt();
        // A known key is either finished, so the shared instance is returned, or only reserved,
        // meaning the object is still being read and refers back to itself, which cannot be built
        // through a constructor.
        if (identitity.containsKey(identity0)) {
            if (identitity.isReserved(identity0)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BookingBlockerSheetData) identitity.get(identity0);
        }
        // Reserve before reading the fields, so that a reference back to this object met in the
        // meantime is caught above.
        int reservation = identitity.reserve();
        String text = parcel.readString();
        String header = parcel.readString();
        String icon = parcel.readString();
        List<String> ctaList;
        int count = parcel.readInt();
        // -1 restores a null list, 0 an empty one.
        if (count < 0) {
            ctaList = null;
        } else {
            ctaList = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                ctaList.add(parcel.readString());
            }
        }
        String primaryCTA = parcel.readString();
        String secondaryCTA = parcel.readString();
        String type = parcel.readString();
        String blockerType = parcel.readString();
        long ttl = parcel.readLong();
        // Any value other than 1 reads as false; write stores 1 or 0.
        boolean isShown = parcel.readInt() == 1;
        boolean isAccepted = parcel.readInt() == 1;
        BookingBlockerSheetData bookingBlockerSheetData = new BookingBlockerSheetData(text, header, icon, ctaList,
                primaryCTA, secondaryCTA, type, blockerType, ttl, isShown, isAccepted);
        // Stored under both keys, so the reservation is filled and a later reference by the
        // written key finds this object.
        identitity.put(reservation, (Object) bookingBlockerSheetData);
        identitity.put(identity0, (Object) bookingBlockerSheetData);
        return bookingBlockerSheetData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(bookingBlockerSheetData$$0, parcel, i, new IdentityCollection());
    }

    public static void write(BookingBlockerSheetData bookingBlockerSheetData, Parcel parcel, int i, IdentityCollection identity) {
        // -1 means this instance has not yet been written to this parcel.
        int identity0 = identity.getKey(bookingBlockerSheetData);
        if (identity0 != -1) {
            // Only the key is written; read returns the object already built for it.
            parcel.writeInt(identity0);
        } else {
            parcel.writeInt(identity.put(bookingBlockerSheetData));
            parcel.writeString(bookingBlockerSheetData.getText());
            parcel.writeString(bookingBlockerSheetData.getHeader());
            parcel.writeString(bookingBlockerSheetData.getIcon());
            // The size comes first, so read knows how many strings follow.
            if (bookingBlockerSheetData.getCtaList() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(bookingBlockerSheetData.getCtaList().size());
                for (String cta : bookingBlockerSheetData.getCtaList()) {
                    parcel.writeString(cta);
                }
            }
            parcel.writeString(bookingBlockerSheetData.getPrimaryCTA());
            parcel.writeString(bookingBlockerSheetData.getSecondaryCTA());
            parcel.writeString(bookingBlockerSheetData.getType());
            parcel.writeString(bookingBlockerSheetData.getBlockerType());
            parcel.writeLong(bookingBlockerSheetData.getTtl());
            parcel.writeInt(bookingBlockerSheetData.isShown() ? 1 : 0);
            parcel.writeInt(bookingBlockerSheetData.isAccepted() ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are set.
        return 0;
    }

    @Override
    public BookingBlockerSheetData getParcel() {
        return bookingBlockerSheetData$$0;
    }
}
