/*
 * Parceler wrapper that lets a ButtonDetails travel through an Android Parcel by writing its title
 * and subtext strings. write and read share an IdentityCollection, so an instance already seen in
 * the same parcel is written as just its key and read back as the same object. CREATOR starts a
 * fresh collection for each top-level unparcel, and writeToParcel does the same for each top-level
 * write.
 */
package yoda.booking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class ButtonDetails$$Parcelable implements Parcelable, ParcelWrapper<ButtonDetails> {

    private ButtonDetails buttonDetails$$1;

    public static final Parcelable.Creator<ButtonDetails$$Parcelable> CREATOR = new Parcelable.Creator<ButtonDetails$$Parcelable>() {
        public ButtonDetails$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new ButtonDetails$$Parcelable(ButtonDetails$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public ButtonDetails$$Parcelable[] newArray(int size) {
            return new ButtonDetails$$Parcelable[size];
        }
    };

    public ButtonDetails$$Parcelable(ButtonDetails buttonDetails$$2) {
        buttonDetails$$1 = buttonDetails$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(buttonDetails$$1, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * The first time an instance is seen, its new key is written before the two strings; a repeat
     * writes only the existing key and nothing else.
     */
    public static void write(ButtonDetails buttonDetails$$0, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(buttonDetails$$0);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(buttonDetails$$0));
            parcel$$1.writeString(buttonDetails$$0.btnTitle);
            parcel$$1.writeString(buttonDetails$$0.btnSubText);
        }
    }

    /**
     * Strings are read in the same order write puts them, title then subtext; changing one side
     * without the other swaps or shifts the fields.
     */
    public static ButtonDetails read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
        int key$$1 = parcel$$2.readInt();
        if (identityMap$$1.containsKey(key$$1)) {
            // A reserved key means the instance is still being built higher up the call chain, so
            // a reference back to it cannot be resolved.
            if (identityMap$$1.isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ButtonDetails) identityMap$$1.get(key$$1);
        }
        // A slot is reserved before the fields are read, so a nested reference to this instance
        // during reading would hit the reserved check above.
        int key43$$0 = identityMap$$1.reserve();
        ButtonDetails buttonDetails$$3 = new ButtonDetails();
        identityMap$$1.put(key43$$0, buttonDetails$$3);
        buttonDetails$$3.btnTitle = parcel$$2.readString();
        buttonDetails$$3.btnSubText = parcel$$2.readString();
        identityMap$$1.put(key$$1, buttonDetails$$3);
        return buttonDetails$$3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ButtonDetails getParcel() {
        return buttonDetails$$1;
    }

}
