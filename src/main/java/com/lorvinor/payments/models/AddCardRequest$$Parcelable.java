/*
 * Flattens an AddCardRequest, with its nested MetaData, Attributes and IdentifyData, into an
 * Android Parcel and rebuilds it from one. The static write and read walk the object graph in one
 * fixed field order. Each nested model is handed to its own wrapper's static write or read with
 * the same IdentityCollection, so an instance met twice in one parcel is written once and
 * afterwards referenced by its integer identity. writeToParcel and CREATOR are the entry points
 * Android calls, and getParcel hands back the wrapped instance.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class AddCardRequest$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<AddCardRequest> {
    /**
     * The wrapped request, set by the constructor or by CREATOR, written by writeToParcel and
     * returned unchanged by getParcel.
     */
    private AddCardRequest addCardRequest$$0;
    /**
     * Android finds this static field by the name CREATOR when it rebuilds the wrapper. Each
     * createFromParcel call starts with a fresh org.parceler.IdentityCollection.
     */
    public static final Creator<AddCardRequest$$Parcelable> CREATOR = new Creator<AddCardRequest$$Parcelable>() {
        public AddCardRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new AddCardRequest$$Parcelable(AddCardRequest$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public AddCardRequest$$Parcelable[] newArray(int size) {
            return new AddCardRequest$$Parcelable[size];
        }
    };

    public AddCardRequest$$Parcelable(AddCardRequest addCardRequest) {
        this.addCardRequest$$0 = addCardRequest;
    }

    /**
     * Reads one AddCardRequest block in the layout write produces: an identity int, then nothing
     * more if that identity was already read, otherwise the full field list.
     */
    public static AddCardRequest read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AddCardRequest) identityMap.get(identity);
        }
        // AddCardRequest has only an all-argument constructor, so the instance cannot be stored
        // until every nested read below has finished; a slot is reserved now and filled by the put
        // after construction.
        int reservation = identityMap.reserve();
        String deviceId = parcel.readString();
        String userLat = parcel.readString();
        String userLng = parcel.readString();
        String currencyCode = parcel.readString();
        String cardEncryptedData = parcel.readString();
        String cardNickName = parcel.readString();
        AddCardRequest.MetaData metaData = AddCardRequest$MetaData$$Parcelable.read(parcel, identityMap);
        AddCardRequest.Attributes attributes = AddCardRequest$Attributes$$Parcelable.read(parcel, identityMap);
        // Booleans travel as ints: write stores 1 for true and 0 for false, so any value other
        // than 1 reads back as false.
        boolean expiredCardFlow = parcel.readInt() == 1;
        IdentifyData identifyData = IdentifyData$$Parcelable.read(parcel, identityMap);
        String gaid = parcel.readString();
        AddCardRequest addCardRequest = new AddCardRequest(deviceId, userLat, userLng, currencyCode, cardEncryptedData, cardNickName, metaData, attributes, expiredCardFlow, identifyData, gaid);
        // The instance is stored under both the reservation and the identity read from the parcel,
        // so a later reference to that identity in the same parcel returns this object.
        identityMap.put(reservation, addCardRequest);
        identityMap.put(identity, addCardRequest);
        return addCardRequest;
    }

    /**
     * Fields must be written in exactly the order read consumes them; adding, removing or
     * reordering one here without the same change in read shifts every later value in the parcel.
     */
    public static void write(AddCardRequest addCardRequest, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(addCardRequest);
        // getKey gives -1 for an instance not yet written with this identityMap, and put then
        // assigns the identity written ahead of the fields; otherwise only the known identity int
        // is written, and read resolves it to the instance it built earlier.
        if (identity == -1) {
            parcel.writeInt(identityMap.put(addCardRequest));
            parcel.writeString(addCardRequest.deviceId);
            parcel.writeString(addCardRequest.userLat);
            parcel.writeString(addCardRequest.userLng);
            parcel.writeString(addCardRequest.currencyCode);
            parcel.writeString(addCardRequest.cardEncryptedData);
            parcel.writeString(addCardRequest.cardNickName);
            AddCardRequest$MetaData$$Parcelable.write(addCardRequest.metadata, parcel, flags, identityMap);
            AddCardRequest$Attributes$$Parcelable.write(addCardRequest.attributes, parcel, flags, identityMap);
            parcel.writeInt(addCardRequest.expiredCardFlow ? 1 : 0);
            IdentifyData$$Parcelable.write(addCardRequest.identifyData, parcel, flags, identityMap);
            parcel.writeString(addCardRequest.gaid);
            return;
        }
        parcel.writeInt(identity);
    }

    /**
     * Each top-level write uses a new org.parceler.IdentityCollection, so identities are tracked within a single call
     * only.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.addCardRequest$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public AddCardRequest getParcel() {
        return this.addCardRequest$$0;
    }
}
