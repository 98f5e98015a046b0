/*
 * Turns a SoftAllocationIntro into an Android Parcel and back, so the object can travel through
 * Intents or saved state. write() puts out an identity key, then the header, then the message
 * count and each message through SoftAllocationMessage$$Parcelable. read() takes them back in that
 * same order. The IdentityCollection passed through both calls maps objects to keys, so an object
 * that is reached twice is written once and read back as one shared instance.
 */
package yoda.rearch.models.track;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SoftAllocationIntro$$Parcelable implements Parcelable, ParcelWrapper<SoftAllocationIntro> {

    public static final Parcelable.Creator<SoftAllocationIntro$$Parcelable> CREATOR = new Parcelable.Creator<SoftAllocationIntro$$Parcelable>() {
        @Override
        public SoftAllocationIntro$$Parcelable createFromParcel(Parcel in) {
            // Each top-level read starts with a fresh IdentityCollection, so shared instances are
            // matched only within this one parcel.
            return new SoftAllocationIntro$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public SoftAllocationIntro$$Parcelable[] newArray(int version) {
            // The argument is the array length the Parcelable contract asks for, despite its name.
            return new SoftAllocationIntro$$Parcelable[version];
        }
    };
    private SoftAllocationIntro softAllocationIntro$$0;

    public SoftAllocationIntro$$Parcelable(SoftAllocationIntro softAllocationIntro$$2) {
        softAllocationIntro$$0 = softAllocationIntro$$2;
    }

    /**
     * A key that was not seen before means a full record follows. The new object is stored under a
     * freshly reserved key before its fields are read, so nested reads that share the collection
     * can see it. Once it is complete it is also stored under the key read from the parcel.
     */
    public static SoftAllocationIntro read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (!identitycollection.containsKey(i)) {
            SoftAllocationIntro softAllocationIntro1;
            ArrayList arraylist;
            int i1;
            int j;
            int k;
            k = identitycollection.reserve();
            softAllocationIntro1 = new SoftAllocationIntro();
            identitycollection.put(k, softAllocationIntro1);
            softAllocationIntro1.header = parcel.readString();
            j = parcel.readInt();
            // A negative count is the -1 that write() puts out for a null list, so a null list
            // stays null rather than becoming empty.
            if (j < 0) {
                arraylist = null;
            } else {
                arraylist = new ArrayList(j);
                for (i1 = 0; i1 < j; i1++) {
                    arraylist.add(SoftAllocationMessage$$Parcelable.read(parcel, identitycollection));
                }
            }
            softAllocationIntro1.softAllocationMessages = arraylist;
            identitycollection.put(i, softAllocationIntro1);
            return softAllocationIntro1;
        } else {
            // A key that is still only reserved points to an object whose read has not finished,
            // which would be a reference cycle. The read throws instead of returning a half-built
            // instance.
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException(
                    "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SoftAllocationIntro) identitycollection.get(i);
        }
    }

    /**
     * getKey gives -1 for an object not yet written. A repeat writes only its key, and read()
     * resolves that key to the earlier instance. The write order must match the read order
     * exactly: key, header, count (or -1), then each message.
     */
    public static void write(SoftAllocationIntro softallocationintro, Parcel parcel, int i, IdentityCollection identitycollection) {
        int j = identitycollection.getKey(softallocationintro);
        if (j != -1) {
            parcel.writeInt(j);
        } else {
            parcel.writeInt(identitycollection.put(softallocationintro));
            parcel.writeString(softallocationintro.header);
            if (softallocationintro.softAllocationMessages == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(softallocationintro.softAllocationMessages.size());
                for (yoda.rearch.models.track.SoftAllocationMessage softallocationmessage : softallocationintro.softAllocationMessages) {
                    // The same collection and flags are passed on, so a message that appears twice
                    // in the list is written once and comes back as the same object.
                    SoftAllocationMessage$$Parcelable.write(softallocationmessage, parcel, i, identitycollection);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(softAllocationIntro$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public SoftAllocationIntro getParcel() {
        return softAllocationIntro$$0;
    }
}
