/*
 * Turns one SoftAllocationMessage into a Parcel and back, under the same identity-key scheme as
 * SoftAllocationIntro$$Parcelable. That class calls the static read and write directly for each
 * list element, and passes in its shared IdentityCollection. The CREATOR and writeToParcel entry
 * points start a fresh collection for a message parcelled on its own.
 */
package yoda.rearch.models.track;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SoftAllocationMessage$$Parcelable implements Parcelable, ParcelWrapper<SoftAllocationMessage> {

    public static final Parcelable.Creator<SoftAllocationMessage$$Parcelable> CREATOR = new Parcelable.Creator<SoftAllocationMessage$$Parcelable>() {
        @Override
        public SoftAllocationMessage$$Parcelable createFromParcel(Parcel in) {
            return new SoftAllocationMessage$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public SoftAllocationMessage$$Parcelable[] newArray(int version) {
            return new SoftAllocationMessage$$Parcelable[version];
        }
    };
    private SoftAllocationMessage softAllocationMessage$$0;

    public SoftAllocationMessage$$Parcelable(SoftAllocationMessage softAllocationMessage$$2) {
        softAllocationMessage$$0 = softAllocationMessage$$2;
    }

    /**
     * An unknown key is followed by description, then message, in the order write() uses. A known
     * key returns the instance already built. A key that is only reserved means the read has
     * looped back into itself, and it throws.
     */
    public static SoftAllocationMessage read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (!identitycollection.containsKey(i)) {
            SoftAllocationMessage softAllocationMessage1;
            int j;
            j = identitycollection.reserve();
            softAllocationMessage1 = new SoftAllocationMessage();
            // The object is stored before its strings are read, which keeps the reserved key from
            // being found still pending later.
            identitycollection.put(j, softAllocationMessage1);
            softAllocationMessage1.description = parcel.readString();
            softAllocationMessage1.message = parcel.readString();
            identitycollection.put(i, softAllocationMessage1);
            return softAllocationMessage1;
        } else {
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException(
                    "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SoftAllocationMessage) identitycollection.get(i);
        }
    }

    /**
     * A message that was already written in this pass costs only its int key. Otherwise put()
     * assigns the key that is written before the two strings.
     */
    public static void write(SoftAllocationMessage softallocationmessage, Parcel parcel, int i, IdentityCollection identitycollection) {
        int j = identitycollection.getKey(softallocationmessage);
        if (j != -1) {
            parcel.writeInt(j);
        } else {
            parcel.writeInt(identitycollection.put(softallocationmessage));
            parcel.writeString(softallocationmessage.description);
            parcel.writeString(softallocationmessage.message);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(softAllocationMessage$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public SoftAllocationMessage getParcel() {
        return softAllocationMessage$$0;
    }
}
