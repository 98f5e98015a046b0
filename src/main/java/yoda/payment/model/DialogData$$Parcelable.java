/*
 * Wraps a DialogData for Android parcels and uses an IdentityCollection so that an instance seen
 * twice in one parcel is written once and then referred to by its key. write emits either a known
 * key on its own, or a new key followed by the fields. read mirrors this and returns the cached
 * instance for a known key. Each top-level write and read starts with a fresh collection, so keys
 * only mean something within one parcel.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

/**
 * Writes and reads the three strings of a DialogData in one fixed order (header, message, note),
 * for the parcels that nest a DialogData by identity. The data class is built through its
 * constructor once the three strings are read.
 */
public class DialogData$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<DialogData> {
    private DialogData dialogData;

    public DialogData$$Parcelable(DialogData dialogData$$0) {
        this.dialogData = dialogData$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(this.dialogData, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * Each instance takes one int key, followed by the three strings only the first time it is
     * seen. Example: the same DialogData written twice gives key, header, message, note, then the
     * key again.
     */
    public static void write(DialogData dialogData$$1, Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identity$$0) {
        int identity$$1 = identity$$0.getKey(dialogData$$1);
        // getKey gives -1 for an instance not yet in the collection; any other value means it was
        // already written.
        if (identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
            return;
        }
        parcel$$1.writeInt(identity$$0.put(dialogData$$1));
        parcel$$1.writeString(dialogData$$1.getHeader());
        parcel$$1.writeString(dialogData$$1.getMessage());
        parcel$$1.writeString(dialogData$$1.getNote());
    }

    public DialogData getParcel() {
        return this.dialogData;
    }

    public static DialogData read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$3) {
        int identity$$2 = parcel$$2.readInt();
        // A known key returns the stored instance, unless the key is only reserved, meaning that
        // object is still being built and reading has looped back into it.
        if (identity$$3.containsKey(identity$$2)) {
            if (!identity$$3.isReserved(identity$$2)) {
                return (DialogData) identity$$3.get(identity$$2);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // Reserving before the strings are read marks the object as under construction, so a
        // nested read of the same key is caught as a loop.
        int reservation = identity$$3.reserve();
        String header = parcel$$2.readString();
        String message = parcel$$2.readString();
        String note = parcel$$2.readString();
        DialogData dialogData$$4 = new DialogData(header, message, note);
        // The instance is stored under both the reservation and the parcel's key, so later
        // references to that key resolve to this same object.
        identity$$3.put(reservation, dialogData$$4);
        identity$$3.put(identity$$2, dialogData$$4);
        return dialogData$$4;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public static final Creator<DialogData$$Parcelable> CREATOR = new Creator<DialogData$$Parcelable>() {
        public DialogData$$Parcelable createFromParcel(Parcel parcel$$3) {
            // A fresh collection per parcel matches writeToParcel, which also starts its own.
            return new DialogData$$Parcelable(DialogData$$Parcelable.read(parcel$$3, new org.parceler.IdentityCollection()));
        }

        public DialogData$$Parcelable[] newArray(int size) {
            return new DialogData$$Parcelable[size];
        }
    };
}
