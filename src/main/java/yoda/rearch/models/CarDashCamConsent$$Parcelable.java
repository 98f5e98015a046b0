/*
 * Converts CarDashCamConsent to and from a Parcel using the same identity scheme as the other
 * wrappers: a repeated object is written only as its id. The nullable Boolean takes a flag int
 * plus a value int, and the three strings follow in one fixed order on both sides.
 */
package yoda.rearch.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CarDashCamConsent$$Parcelable
        implements Parcelable,
        ParcelWrapper<CarDashCamConsent> {
    private CarDashCamConsent carDashCamConsent$$0;

    public CarDashCamConsent$$Parcelable(CarDashCamConsent carDashCamConsent$$2) {
        carDashCamConsent$$0 = carDashCamConsent$$2;
    }

    public static final Creator<CarDashCamConsent$$Parcelable> CREATOR =
            new Creator<CarDashCamConsent$$Parcelable>() {
                @Override
                public CarDashCamConsent$$Parcelable[] newArray(int size) {
                    return new CarDashCamConsent$$Parcelable[size];
                }

                @Override
                public CarDashCamConsent$$Parcelable createFromParcel(Parcel parcel) {
                    return new CarDashCamConsent$$Parcelable(read(parcel, new IdentityCollection()));
                }
            };

    /**
     * The first int is the identity; a known one returns the existing object, and one still
     * reserved throws because that object has not finished building.
     */
    public static CarDashCamConsent read(Parcel parcel, IdentityCollection identitity) {
        int identity0 = parcel.readInt();
        if (identitity.containsKey(identity0)) {
            if (identitity.isReserved(identity0)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CarDashCamConsent) identitity.get(identity0);
        }
        int reservation = identitity.reserve();
        CarDashCamConsent carDashCamConsent = new CarDashCamConsent();
        identitity.put(reservation, (Object) carDashCamConsent);
        // The flag readInt runs first and the value is read only when the flag is non-negative;
        // e.g. isOptIn false is written as 1 then 0 and reads back as false, while null is written
        // as -1 and reads back as null.
        carDashCamConsent.isOptIn = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        // Strings come back in write order: text, optOutSubtext, optInSubtext.
        carDashCamConsent.text = parcel.readString();
        carDashCamConsent.optOutSubtext = parcel.readString();
        carDashCamConsent.optInSubtext = parcel.readString();
        identitity.put(identity0, (Object) carDashCamConsent);
        return carDashCamConsent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(carDashCamConsent$$0, parcel, i, new IdentityCollection());
    }

    public static void write(CarDashCamConsent carDashCamConsent, Parcel parcel, int i, IdentityCollection identity) {
        // -1 means not yet written in this parcel; an existing id is written alone and the fields
        // are skipped.
        int identity0 = identity.getKey(carDashCamConsent);
        if (identity0 != -1) {
            parcel.writeInt(identity0);
        } else {
            parcel.writeInt(identity.put(carDashCamConsent));
            // -1 alone stands for null; otherwise flag 1 is followed by 1 or 0 for the value.
            if (carDashCamConsent.isOptIn == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(carDashCamConsent.isOptIn ? 1 : 0);
            }
            parcel.writeString(carDashCamConsent.text);
            parcel.writeString(carDashCamConsent.optOutSubtext);
            parcel.writeString(carDashCamConsent.optInSubtext);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CarDashCamConsent getParcel() {
        return carDashCamConsent$$0;
    }
}
