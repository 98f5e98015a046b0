/*
 * Packs an AddAndUpdateCardRequest into a Parcel and rebuilds it. write emits an identity int and,
 * for a new object, hands the nested Payment to its own wrapper before writing userId, sharing one
 * IdentityCollection so identities stay consistent across the whole object graph. read reverses
 * this: it reads the Payment first and the userId second, then builds the request through its
 * two-argument constructor. A repeated identity returns the instance already built from this
 * parcel.
 */
package yoda.rearch.models.payments;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class AddAndUpdateCardRequest$$Parcelable
    implements Parcelable, ParcelWrapper<yoda.rearch.models.payments.AddAndUpdateCardRequest>
{

    private yoda.rearch.models.payments.AddAndUpdateCardRequest addAndUpdateCardRequest;
    public final static Parcelable.Creator<AddAndUpdateCardRequest$$Parcelable> CREATOR = new Creator<AddAndUpdateCardRequest$$Parcelable>() {


        public AddAndUpdateCardRequest$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new AddAndUpdateCardRequest$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public AddAndUpdateCardRequest$$Parcelable[] newArray(int size) {
            return new AddAndUpdateCardRequest$$Parcelable[size] ;
        }

    }
    ;

    public AddAndUpdateCardRequest$$Parcelable(yoda.rearch.models.payments.AddAndUpdateCardRequest addAndUpdateCardRequest) {
        this.addAndUpdateCardRequest = addAndUpdateCardRequest;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(addAndUpdateCardRequest, parcel, flags, new IdentityCollection());
    }

    public static AddAndUpdateCardRequest read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel .readInt();
        // Identity already seen: a finished entry is returned as-is, and one still reserved
        // throws, because it is still being built.
        if (identityCollection .containsKey(identity)) {
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((yoda.rearch.models.payments.AddAndUpdateCardRequest) identityCollection .get(identity));
        }
        // The slot is reserved before the nested Payment is read. If that nested data refers back
        // to this request's identity, it hits the reserved check and throws instead of looping.
        int reservation = identityCollection .reserve();
        // Java evaluates constructor arguments left to right, so the Payment record is consumed
        // before userId, matching the order in which write emitted them.
        yoda.rearch.models.payments.AddAndUpdateCardRequest addAndUpdateCardRequest = new yoda.rearch.models.payments.AddAndUpdateCardRequest(AddAndUpdateCardRequest$Payment$$Parcelable.read(parcel, identityCollection), parcel .readString());
        identityCollection .put(reservation, addAndUpdateCardRequest);
        // The object is stored under both the reserved slot and the parcel's identity, so a later
        // back-reference to either one resolves to this instance.
        identityCollection .put(identity, addAndUpdateCardRequest);
        return addAndUpdateCardRequest;
    }

    public static void write(yoda.rearch.models.payments.AddAndUpdateCardRequest addAndUpdateCardRequest, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection .getKey(addAndUpdateCardRequest);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityCollection .put(addAndUpdateCardRequest));
            // The Payment goes through its own wrapper with the same collection, so a Payment
            // shared elsewhere in this parcel is written only once and then referenced by
            // identity.
            AddAndUpdateCardRequest$Payment$$Parcelable.write(addAndUpdateCardRequest .paymentDetails, parcel, flags, identityCollection);
            parcel .writeString(addAndUpdateCardRequest .userId);
        }
    }

    @Override
    public yoda.rearch.models.payments.AddAndUpdateCardRequest getParcel() {
        return addAndUpdateCardRequest;
    }

}
