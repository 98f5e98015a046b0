/*
 * Moves a SelfDriveBookingResponse through an Android Parcel, either on its own through CREATOR
 * and writeToParcel, or nested inside SelfDriveTrackPaymentResponse's wrapper with that wrapper's
 * identity map. Its static read and write exchange an identity int first, and then the five
 * strings pickupTime, variant, id, state and tenant in one fixed order. A repeated instance is
 * written only as its identity, and on reading it resolves to the object already built. Adding a
 * field means adding it at the same position in both read and write.
 */
package yoda.payment.http;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.payment.http.SelfDriveTrackPaymentResponse.SelfDriveBookingResponse;

public class SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable implements Parcelable, ParcelWrapper<SelfDriveBookingResponse> {
    private SelfDriveBookingResponse selfDriveBookingResponse$$0;
    public static final Creator<SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable> CREATOR = new Creator<SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable>() {
        public SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable[] newArray(int size) {
            return new SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable[size];
        }
    };

    public SelfDriveTrackPaymentResponse$SelfDriveBookingResponse$$Parcelable(SelfDriveBookingResponse selfDriveBookingResponse$$1) {
        this.selfDriveBookingResponse$$0 = selfDriveBookingResponse$$1;
    }

    /**
     * Reads the identity first; a known identity returns the existing object instead of consuming
     * any field data, which matches write emitting nothing after a repeated identity.
     */
    public static SelfDriveBookingResponse read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity seen before refers back to an already read instance
        if (identityMap.containsKey(identity)) {
            // A key still reserved refers to an instance that is not yet complete, so no usable
            // object exists to return.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SelfDriveBookingResponse) identityMap.get(identity);
        }
        // The instance is placed in the map under a reserved key before its strings are read, and
        // then again under the parcel identity after all five strings are read.
        int reservation = identityMap.reserve();
        SelfDriveBookingResponse selfDriveBookingResponse = new SelfDriveBookingResponse();
        identityMap.put(reservation, selfDriveBookingResponse);
        // These five reads must stay in exactly the order of the writes below; a swap would
        // silently put each value into the wrong field, since all are strings.
        selfDriveBookingResponse.pickupTime = parcel.readString();
        selfDriveBookingResponse.variant = parcel.readString();
        selfDriveBookingResponse.id = parcel.readString();
        selfDriveBookingResponse.state = parcel.readString();
        selfDriveBookingResponse.tenant = parcel.readString();
        identityMap.put(identity, selfDriveBookingResponse);
        return selfDriveBookingResponse;
    }

    /**
     * A non-negative key from getKey means this object was already written in this pass, so only
     * that key is emitted.
     */
    public static void write(SelfDriveBookingResponse selfDriveBookingResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(selfDriveBookingResponse);
        // An instance already written is stored only as its identity
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put both registers the object and returns its new identity, which read will use to
        // recognise later references.
        parcel.writeInt(identityMap.put(selfDriveBookingResponse));
        parcel.writeString(selfDriveBookingResponse.pickupTime);
        parcel.writeString(selfDriveBookingResponse.variant);
        parcel.writeString(selfDriveBookingResponse.id);
        parcel.writeString(selfDriveBookingResponse.state);
        parcel.writeString(selfDriveBookingResponse.tenant);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Uses a fresh identity map, so a standalone booking parcel holds no back-references to other
     * parcels.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.selfDriveBookingResponse$$0, parcel, flags, new IdentityCollection());
    }

    public SelfDriveBookingResponse getParcel() {
        return this.selfDriveBookingResponse$$0;
    }
}
