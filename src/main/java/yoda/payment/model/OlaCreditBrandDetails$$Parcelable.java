/*
 * Moves an OlaCreditBrandDetails through an Android Parcel using Parceler's identity tracking.
 * CREATOR and writeToParcel start a fresh identity map and call the static read and write. These
 * exchange an identity int, then displayText as a string, then isOmPostpaid as an int flag. A
 * repeated instance is stored as its identity alone and read back as the same object.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OlaCreditBrandDetails$$Parcelable implements Parcelable, ParcelWrapper<OlaCreditBrandDetails> {
    private OlaCreditBrandDetails olaCreditBrandDetails$$0;
    public static final Creator<OlaCreditBrandDetails$$Parcelable> CREATOR = new Creator<OlaCreditBrandDetails$$Parcelable>() {
        public OlaCreditBrandDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaCreditBrandDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public OlaCreditBrandDetails$$Parcelable[] newArray(int size) {
            return new OlaCreditBrandDetails$$Parcelable[size];
        }
    };

    public OlaCreditBrandDetails$$Parcelable(OlaCreditBrandDetails olaCreditBrandDetails$$1) {
        this.olaCreditBrandDetails$$0 = olaCreditBrandDetails$$1;
    }

    /**
     * A known identity returns the earlier object without reading fields. Otherwise the instance
     * is mapped under a reserved key, its two fields are read, and it is mapped again under the
     * parcel identity.
     */
    public static OlaCreditBrandDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity seen before refers back to an already read instance
        if (identityMap.containsKey(identity)) {
            // A reserved identity here means the instance is referenced while still being built,
            // which this reader cannot resolve.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaCreditBrandDetails) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        OlaCreditBrandDetails olaCreditBrandDetails = new OlaCreditBrandDetails();
        identityMap.put(reservation, olaCreditBrandDetails);
        olaCreditBrandDetails.displayText = parcel.readString();
        // The boolean travels as an int: 1 reads as true, and any other value, including 0, reads
        // as false.
        olaCreditBrandDetails.isOmPostpaid = parcel.readInt() == 1;
        identityMap.put(identity, olaCreditBrandDetails);
        return olaCreditBrandDetails;
    }

    /**
     * getKey returns -1 for an unseen instance; a real key is written alone so that read returns
     * the earlier object.
     */
    public static void write(OlaCreditBrandDetails olaCreditBrandDetails, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(olaCreditBrandDetails);
        // An instance already written is stored only as its identity
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(olaCreditBrandDetails));
        parcel.writeString(olaCreditBrandDetails.displayText);
        // Encoded as 1 or 0 to match the read, which tests for exactly 1.
        parcel.writeInt(olaCreditBrandDetails.isOmPostpaid ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each call starts a new identity map, so identities stay local to this parcel.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.olaCreditBrandDetails$$0, parcel, flags, new IdentityCollection());
    }

    public OlaCreditBrandDetails getParcel() {
        return this.olaCreditBrandDetails$$0;
    }
}
