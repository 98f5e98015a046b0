package yoda.rearch.models.payments;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

/**
 * Packs an AddAndUpdateCardRequest.PaymentBreakup into a Parcel and rebuilds it. write emits an
 * identity int and, for an object not yet in the IdentityCollection, five strings in field order.
 * read consumes the identity, returns an earlier instance if it repeats, and otherwise passes the
 * five strings straight into the constructor. The Payment wrapper calls these static helpers for
 * each list element with its own collection, so identities here share one numbering with the rest
 * of the parcel.
 */
public class AddAndUpdateCardRequest$PaymentBreakup$$Parcelable
    implements Parcelable, ParcelWrapper<yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup>
{

    private yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup paymentBreakup;
    /**
     * Parcelable entry point. A breakup rebuilt this way starts an empty collection and resolves
     * no identities from an outer parcel.
     */
    public final static Parcelable.Creator<AddAndUpdateCardRequest$PaymentBreakup$$Parcelable> CREATOR = new Creator<AddAndUpdateCardRequest$PaymentBreakup$$Parcelable>() {


        public AddAndUpdateCardRequest$PaymentBreakup$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new AddAndUpdateCardRequest$PaymentBreakup$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public AddAndUpdateCardRequest$PaymentBreakup$$Parcelable[] newArray(int size) {
            return new AddAndUpdateCardRequest$PaymentBreakup$$Parcelable[size] ;
        }

    }
    ;

    public AddAndUpdateCardRequest$PaymentBreakup$$Parcelable(yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup paymentBreakup) {
        this.paymentBreakup = paymentBreakup;
    }

    @Override
    public int describeContents() {
        // Zero, because only ints and strings are written and no file descriptors are involved.
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(paymentBreakup, parcel, flags, new IdentityCollection());
    }

    public static AddAndUpdateCardRequest.PaymentBreakup read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel .readInt();
        // A repeated identity returns the breakup already read. A still-reserved one throws,
        // because its object is not built yet.
        if (identityCollection .containsKey(identity)) {
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup) identityCollection .get(identity));
        }
        int reservation = identityCollection .reserve();
        // Java evaluates these five reads left to right, so they fill vertical, amount, currency,
        // transactionRefId and transactionSubType in that order. Changing the constructor's
        // parameter order would silently swap values.
        yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup paymentBreakup = new yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup(((String) parcel .readString()), ((String) parcel .readString()), ((String) parcel .readString()), ((String) parcel .readString()), ((String) parcel .readString()));
        identityCollection .put(reservation, paymentBreakup);
        // Storing under the parcel identity lets later references in the same list resolve to this
        // one object.
        identityCollection .put(identity, paymentBreakup);
        return paymentBreakup;
    }

    public static void write(yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup paymentBreakup, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this breakup has not been written into this collection yet. Otherwise only its
        // identity is emitted, and read returns the shared instance.
        int identity = identityCollection .getKey(paymentBreakup);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityCollection .put(paymentBreakup));
            // The order here must match the constructor's parameter order used by read.
            parcel .writeString(paymentBreakup .vertical);
            parcel .writeString(paymentBreakup .amount);
            parcel .writeString(paymentBreakup .currency);
            parcel .writeString(paymentBreakup .transactionRefId);
            parcel .writeString(paymentBreakup .transactionSubType);
        }
    }

    @Override
    public yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup getParcel() {
        return paymentBreakup;
    }

}
