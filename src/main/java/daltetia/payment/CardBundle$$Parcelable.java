/*
 * Parceler wrapper that carries a CardBundle through an Android Parcel. write emits an identity
 * handle and, the first time an instance is seen in that IdentityCollection, its seven string
 * fields. read takes the handle back and either returns the instance already built or creates one
 * and reads the strings in the same order. writeToParcel and CREATOR each start a fresh
 * IdentityCollection for a top-level parcel operation.
 */
package daltetia.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class CardBundle$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<daltetia.payment.CardBundle>
{

    private daltetia.payment.CardBundle cardBundle;

    public CardBundle$$Parcelable(daltetia.payment.CardBundle cardBundle) {
        this.cardBundle = cardBundle;
    }

    @Override
    public daltetia.payment.CardBundle getParcel() {
        return cardBundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cardBundle, parcel, flags, new IdentityCollection());
    }

    public static void write(daltetia.payment.CardBundle cardBundle, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written, so a repeat is written as its handle
        // alone, with no fields.
        int handle = identityMap.getKey(cardBundle);
        if (handle != -1) {
            parcel.writeInt(handle);
        } else {
            parcel.writeInt(identityMap.put(cardBundle));
            // This field order must match read exactly, because Parcel strings are positional.
            parcel.writeString(cardBundle.zip);
            parcel.writeString(cardBundle.cvv);
            parcel.writeString(cardBundle.nameOnCard);
            parcel.writeString(cardBundle.nickName);
            parcel.writeString(cardBundle.expiryMonth);
            parcel.writeString(cardBundle.expiryYear);
            parcel.writeString(cardBundle.cardNo);
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<CardBundle$$Parcelable> CREATOR = new Parcelable.Creator<CardBundle$$Parcelable>() {
        @Override
        public CardBundle$$Parcelable createFromParcel(Parcel parcel) {
            return new CardBundle$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CardBundle$$Parcelable[] newArray(int size) {
            return new CardBundle$$Parcelable[size];
        }
    };

    public static daltetia.payment.CardBundle read(Parcel parcel, IdentityCollection identityCollection) {
        int handle = parcel.readInt();
        // A handle that is found but still marked reserved raises ParcelerRuntimeException instead
        // of returning a half-built instance.
        if (identityCollection.containsKey(handle)) {
            if (identityCollection.isReserved(handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (daltetia.payment.CardBundle) identityCollection.get(handle);
        }
        // The empty instance is registered under a reserved key before its fields are read, and
        // under the parcel's handle afterward.
        int reservedHandle = identityCollection.reserve();
        daltetia.payment.CardBundle backRefObj = new daltetia.payment.CardBundle();
        identityCollection.put(reservedHandle, backRefObj);
        backRefObj.zip = parcel.readString();
        backRefObj.cvv = parcel.readString();
        backRefObj.nameOnCard = parcel.readString();
        backRefObj.nickName = parcel.readString();
        backRefObj.expiryMonth = parcel.readString();
        backRefObj.expiryYear = parcel.readString();
        backRefObj.cardNo = parcel.readString();
        identityCollection.put(handle, backRefObj);
        return backRefObj;
    }

}
