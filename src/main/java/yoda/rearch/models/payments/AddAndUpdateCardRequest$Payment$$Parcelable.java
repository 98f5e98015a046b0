/*
 * Packs an AddAndUpdateCardRequest.Payment into a Parcel and rebuilds it. write emits an identity
 * int and, for a new object, the breakup list as a size followed by each PaymentBreakup record,
 * then three strings. read consumes the same sequence and rebuilds the list before calling the
 * four-argument constructor. Nested breakups use their own wrapper but share this
 * IdentityCollection, so a breakup repeated in the list is written once and read back as the same
 * instance.
 */
package yoda.rearch.models.payments;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class AddAndUpdateCardRequest$Payment$$Parcelable
    implements Parcelable, ParcelWrapper<yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment>
{

    private yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment payment;
    public final static Parcelable.Creator<AddAndUpdateCardRequest$Payment$$Parcelable> CREATOR = new Creator<AddAndUpdateCardRequest$Payment$$Parcelable>() {


        public AddAndUpdateCardRequest$Payment$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new AddAndUpdateCardRequest$Payment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public AddAndUpdateCardRequest$Payment$$Parcelable[] newArray(int size) {
            return new AddAndUpdateCardRequest$Payment$$Parcelable[size] ;
        }

    }
    ;

    public AddAndUpdateCardRequest$Payment$$Parcelable(yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment payment) {
        this.payment = payment;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(payment, parcel, flags, new IdentityCollection());
    }

    public static AddAndUpdateCardRequest.Payment read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel .readInt();
        // Seen identity: return the finished instance, or throw if it is only reserved and still
        // being built.
        if (identityCollection .containsKey(identity)) {
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment) identityCollection .get(identity));
        }
        // The reservation is taken before the breakups are read, so a breakup whose data leads
        // back to this payment would hit the reserved check instead of recursing.
        int reservation = identityCollection .reserve();
        java.util.ArrayList<yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup> list;
        // The size prefix encodes the list. For example, -1 means null, 0 gives an empty list, and
        // 2 is followed by exactly two breakup records.
        int size = parcel .readInt();
        // Any negative size reads as null, not only the -1 that write emits.
        if (size < 0) {
            list = null;
        } else {
            // The list is presized to the count read, and the loop below reads exactly that many
            // breakup records.
            list = new java.util.ArrayList<yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup> (size);
            for (int index = 0; index <size; index ++) {
                list .add(AddAndUpdateCardRequest$PaymentBreakup$$Parcelable.read(parcel, identityCollection));
            }
        }
        // Arguments are evaluated left to right, so the three strings map to instrumentId,
        // currencyCode and instrumentType in the same order write emitted them.
        yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment payment = new yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment(list, ((String) parcel .readString()), ((String) parcel .readString()), ((String) parcel .readString()));
        identityCollection .put(reservation, payment);
        identityCollection .put(identity, payment);
        return payment;
    }

    public static void write(yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment payment, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection .getKey(payment);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityCollection .put(payment));
            // A null list is written as -1 and an empty list as 0, so read can tell them apart.
            if (payment .paymentBreakup == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(payment .paymentBreakup.size());
                for (yoda.rearch.models.payments.AddAndUpdateCardRequest.PaymentBreakup paymentBreakup : payment .paymentBreakup) {
                    // Each element shares this collection. An element already written, even as a
                    // duplicate in this same list, is emitted as its identity alone.
                    AddAndUpdateCardRequest$PaymentBreakup$$Parcelable.write(paymentBreakup, parcel, flags, identityCollection);
                }
            }
            // These three writes must stay in the same order as the constructor arguments that
            // read passes.
            parcel .writeString(payment .instrumentId);
            parcel .writeString(payment .currencyCode);
            parcel .writeString(payment .instrumentType);
        }
    }

    @Override
    public yoda.rearch.models.payments.AddAndUpdateCardRequest.Payment getParcel() {
        return payment;
    }

}
