/*
 * Wraps an ApplyReferralCodeModel so it can travel in an Android Parcel, carrying only its header
 * and desc strings. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to
 * the static write and read methods. Those two methods must stay in step: each handles an int
 * identity first, then header, then desc. An identity already seen in the same pass is written
 * alone, and on read it resolves to the instance already built, so one model referenced twice
 * comes back as one object.
 */
package yoda.ui.referral.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ApplyReferralCodeModel$$Parcelable
    implements Parcelable, ParcelWrapper<ApplyReferralCodeModel>
{

    private ApplyReferralCodeModel applyReferralCodeModel;

    public static final Creator<ApplyReferralCodeModel$$Parcelable> CREATOR = new Creator<ApplyReferralCodeModel$$Parcelable>() {


        public ApplyReferralCodeModel$$Parcelable createFromParcel(Parcel parcel) {
            return new ApplyReferralCodeModel$$Parcelable(read(parcel,new IdentityCollection()));
        }

        public ApplyReferralCodeModel$$Parcelable[] newArray(int size) {
            return new ApplyReferralCodeModel$$Parcelable[size] ;
        }

    }
    ;

    public ApplyReferralCodeModel$$Parcelable(ApplyReferralCodeModel model) {
        this.applyReferralCodeModel = model;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.applyReferralCodeModel, parcel, flags,new IdentityCollection());
    }

    public static void write(ApplyReferralCodeModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for a model not yet written in this pass. Any other value means the
        // model already has an identity, so only that int is written and its fields are skipped.
        int identity = identityMap .getKey(model);
        if (identity != (-1)) {
            parcel .writeInt(identity);
            return;
        }
        identity  = identityMap .put(model);
        parcel .writeInt(identity);
        // The fields are written in the same order that read takes them back: header, then desc.
        parcel .writeString(model.header);
        parcel .writeString(model.desc);
    }

    public static ApplyReferralCodeModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A known identity that is still only reserved belongs to an instance whose fields are
            // still being read, so the reference loops back on itself and reading stops.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ApplyReferralCodeModel) identityMap .get(identity);
        }
        // A new key is reserved and given the empty instance before its fields are read. Once both
        // strings are read, the instance is also stored under the identity from the parcel, so
        // later occurrences of that identity return it.
        int reservedKey = identityMap .reserve();
        ApplyReferralCodeModel instance = (new ApplyReferralCodeModel ());
        identityMap .put(reservedKey, instance);
        ApplyReferralCodeModel model = instance;
        model.header = parcel .readString();
        model.desc = parcel .readString();
        identityMap .put(identity, model);
        return model;
    }

    public ApplyReferralCodeModel getParcel() {
        return this.applyReferralCodeModel;
    }

}
