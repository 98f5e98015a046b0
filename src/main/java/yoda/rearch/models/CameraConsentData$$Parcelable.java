/*
 * Converts CameraConsentData to and from a Parcel. The static read and write pass one
 * IdentityCollection through every nested wrapper, so an object met twice in one parcel is written
 * in full once and afterwards only as its id. Each field is written and read in the same fixed
 * order, with nested objects handed to their own wrappers, so the byte stream stays aligned
 * between the two sides.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CameraConsentData$$Parcelable
        implements Parcelable, ParcelWrapper<CameraConsentData> {
    /**
     * The wrapped instance: the one writeToParcel serializes and getParcel returns.
     */
    private CameraConsentData cameraConsentData$$0;

    public CameraConsentData$$Parcelable(CameraConsentData cameraConsentData$$2) {
        cameraConsentData$$0 = cameraConsentData$$2;
    }

    public static final Creator<CameraConsentData$$Parcelable> CREATOR =
            new Creator<CameraConsentData$$Parcelable>() {
                @Override
                public CameraConsentData$$Parcelable[] newArray(int size) {
                    return new CameraConsentData$$Parcelable[size];
                }

                @Override
                public CameraConsentData$$Parcelable createFromParcel(Parcel parcel) {
                    // A fresh IdentityCollection per top-level read keeps ids from one parcel
                    // apart from any other.
                    return new CameraConsentData$$Parcelable(read(parcel, new IdentityCollection()));
                }
            };

    /**
     * The first int is the object's identity; an identity already known returns the existing
     * instance, while one still marked reserved means its object is mid-build and reading stops
     * with an exception.
     */
    public static CameraConsentData read(Parcel parcel, IdentityCollection identitity) {
        int identity0 = parcel.readInt();
        if (identitity.containsKey(identity0)) {
            if (identitity.isReserved(identity0)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CameraConsentData) identitity.get(identity0);
        }
        // The new instance is registered under a reserved key before its fields are read, then
        // again under identity0 once all fields are filled.
        int reservation = identitity.reserve();
        CameraConsentData cameraConsentData = new CameraConsentData();
        identitity.put(reservation, (Object) cameraConsentData);
        // Order must mirror write: bookingCta, knowMoreData, header, consent, items, subHeader;
        // reordering either side alone misreads every following value.
        cameraConsentData.bookingCta = parcel.readString();
        cameraConsentData.knowMoreData = CarDashCamKnowMoreData$$Parcelable.read(parcel, identitity);
        cameraConsentData.header = CarDashcamHeader$$Parcelable.read(parcel, identitity);
        cameraConsentData.consent = CarDashCamConsent$$Parcelable.read(parcel, identitity);
        int count = parcel.readInt();
        // -1 restores a null list and 0 an empty one; a count of 2 is followed by two item records
        // read in turn.
        if (count < 0) {
            cameraConsentData.items = null;
        } else {
            List<CarDashcamItems> list = new ArrayList<>(count);
            int i = 0;
            while (i < count) {
                list.add(
                        CarDashcamItems$$Parcelable
                                .read(parcel, identitity)
                );
                i++;
            }
            cameraConsentData.items = list;
        }
        cameraConsentData.subHeader = CarDashcamSubHeader$$Parcelable.read(parcel, identitity);
        identitity.put(identity0, (Object) cameraConsentData);
        return cameraConsentData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new IdentityCollection per top-level write, so ids start afresh for each parcel.
        write(cameraConsentData$$0, parcel, i, new IdentityCollection());
    }

    public static void write(CameraConsentData cameraConsentData, Parcel parcel, int i, IdentityCollection identity) {
        // -1 means this object has not been written yet in this parcel; otherwise only its
        // existing id is written and the fields are skipped.
        int identity0 = identity.getKey(cameraConsentData);
        if (identity0 != -1) {
            parcel.writeInt(identity0);
        } else {
            // put assigns the new id, which is written ahead of the fields so read can register
            // the object under it.
            parcel.writeInt(identity.put(cameraConsentData));
            parcel.writeString(cameraConsentData.bookingCta);
            CarDashCamKnowMoreData$$Parcelable.write(
                    cameraConsentData.knowMoreData,
                    parcel,
                    i,
                    identity
            );
            CarDashcamHeader$$Parcelable.write(
                    cameraConsentData.header,
                    parcel,
                    i,
                    identity
            );
            CarDashCamConsent$$Parcelable.write(
                    cameraConsentData.consent,
                    parcel,
                    i,
                    identity
            );
            // -1 marks a null list, distinct from an empty list written as 0.
            if (cameraConsentData.items == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(cameraConsentData.items.size());
                for (CarDashcamItems carDashcamItems : cameraConsentData.items) {
                    CarDashcamItems$$Parcelable.write(
                            carDashcamItems,
                            parcel,
                            i,
                            identity
                    );
                }
            }
            CarDashcamSubHeader$$Parcelable.write(
                    cameraConsentData.subHeader,
                    parcel,
                    i,
                    identity
            );
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CameraConsentData getParcel() {
        return cameraConsentData$$0;
    }
}
