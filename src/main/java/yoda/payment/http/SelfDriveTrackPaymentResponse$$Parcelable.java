/*
 * Moves a SelfDriveTrackPaymentResponse through an Android Parcel with Parceler's identity
 * tracking, so each instance is written once and later references to it become back-references.
 * CREATOR and writeToParcel each start a fresh IdentityCollection and pass it to the static read
 * and write. Both must handle the fields in the same order: the identity int, the nested booking
 * through its own wrapper, then nca. The booking wrapper receives the same identity map, so
 * identities are shared across both types within one pass.
 */
package yoda.payment.http;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SelfDriveTrackPaymentResponse$$Parcelable implements Parcelable, ParcelWrapper<SelfDriveTrackPaymentResponse> {
    private SelfDriveTrackPaymentResponse selfDriveTrackPaymentResponse$$0;
    public static final Creator<SelfDriveTrackPaymentResponse$$Parcelable> CREATOR = new Creator<SelfDriveTrackPaymentResponse$$Parcelable>() {
        public SelfDriveTrackPaymentResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new SelfDriveTrackPaymentResponse$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SelfDriveTrackPaymentResponse$$Parcelable[] newArray(int size) {
            return new SelfDriveTrackPaymentResponse$$Parcelable[size];
        }
    };

    public SelfDriveTrackPaymentResponse$$Parcelable(SelfDriveTrackPaymentResponse selfDriveTrackPaymentResponse$$1) {
        this.selfDriveTrackPaymentResponse$$0 = selfDriveTrackPaymentResponse$$1;
    }

    /**
     * Registers the new instance under a freshly reserved key before reading its fields. Once the
     * fields are filled, it registers the instance again under the identity read from the parcel,
     * so a repeat of that identity later in the same parcel returns this same object.
     */
    public static SelfDriveTrackPaymentResponse read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity seen before refers back to an already read instance
        if (identityMap.containsKey(identity)) {
            // An identity still marked reserved points to an instance whose construction has not
            // finished, which cannot be resolved, so reading stops here.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SelfDriveTrackPaymentResponse) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        SelfDriveTrackPaymentResponse selfDriveTrackPaymentResponse = new SelfDriveTrackPaymentResponse();
        identityMap.put(reservation, selfDriveTrackPaymentResponse);
        selfDriveTrackPaymentResponse.booking = SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable.read(parcel, identityMap);
        selfDriveTrackPaymentResponse.nca = parcel.readString();
        identityMap.put(identity, selfDriveTrackPaymentResponse);
        return selfDriveTrackPaymentResponse;
    }

    /**
     * getKey gives -1 for an instance not yet in the map; any other key means only the identity
     * int is written, which read resolves through containsKey.
     */
    public static void write(SelfDriveTrackPaymentResponse selfDriveTrackPaymentResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(selfDriveTrackPaymentResponse);
        // An instance already written is stored only as its identity
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put assigns the new identity, and it must be written before the fields because read
        // consumes it first.
        parcel.writeInt(identityMap.put(selfDriveTrackPaymentResponse));
        // The nested write uses the same identity map, so a booking reachable more than once is
        // written once.
        SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable.write(selfDriveTrackPaymentResponse.booking, parcel, flags, identityMap);
        parcel.writeString(selfDriveTrackPaymentResponse.nca);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A new map per top-level write means identities never carry over between separate parcels.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.selfDriveTrackPaymentResponse$$0, parcel, flags, new IdentityCollection());
    }

    public SelfDriveTrackPaymentResponse getParcel() {
        return this.selfDriveTrackPaymentResponse$$0;
    }
}
