/*
 * Converts a ConsentImageData to a Parcel and back. Each object is written as an identity int,
 * then its header, benefits and footer in that fixed order. writeToParcel and CREATOR each start a
 * fresh IdentityCollection and pass that same collection to the nested ImageData and BenefitsData
 * wrappers, so an object reachable twice is written once and then referenced by identity.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class ConsentImageData$$Parcelable implements Parcelable, ParcelWrapper<ConsentImageData> {

    private ConsentImageData consentImageData;

    public ConsentImageData$$Parcelable(ConsentImageData data) {
        consentImageData = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(consentImageData, parcel, flags, new IdentityCollection());
    }

    public static void write(ConsentImageData data, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // An instance already written is stored only as its identity
        int identity = identityCollection.getKey(data);
        // If imageHeader and imageFooter are the same ImageData object, the footer write emits
        // only that one int, and reading restores both fields as a single instance.
        if (identity != -1) {
              parcel.writeInt(identity);
        } else {
              identity = identityCollection.put(data);
              parcel.writeInt(identity);
              // The order is header, benefits, footer, and read pulls them back in the same order.
              // Changing the order on one side only shifts every later value into the wrong field.
              ConsentImageData$ImageData$$Parcelable.write(data.imageHeader, parcel, flags, identityCollection);
              ConsentImageData$BenefitsData$$Parcelable.write(data.benefitsData, parcel, flags, identityCollection);
              ConsentImageData$ImageData$$Parcelable.write(data.imageFooter, parcel, flags, identityCollection);
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public ConsentImageData getParcel() {
        return consentImageData;
    }

    public static final Parcelable.Creator<ConsentImageData$$Parcelable> CREATOR = new Parcelable.Creator<ConsentImageData$$Parcelable>() {
        @Override
        public ConsentImageData$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel gets a new IdentityCollection, so identities mean something
            // only within one parcel pass.
            return new ConsentImageData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ConsentImageData$$Parcelable[] newArray(int size) {
            return new ConsentImageData$$Parcelable[size];
        }
    };

    public static ConsentImageData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // An instance already read, or still being read, is looked up by its identity
        if (identityCollection.containsKey(identity)) {
            // The identity is known but still reserved. It therefore points at an object whose
            // fields are still being read and cannot be handed out, so reading stops here.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
              return (ConsentImageData) identityCollection.get(identity);
        }
        // The new instance is stored under a reserved key before its nested fields are read. Once
        // they are done, it is stored again under the identity read from the parcel.
        int reservation = identityCollection.reserve();
        ConsentImageData data = new ConsentImageData();
        identityCollection.put(reservation, data);
        data.imageHeader = ConsentImageData$ImageData$$Parcelable.read(parcel, identityCollection);
        data.benefitsData = ConsentImageData$BenefitsData$$Parcelable.read(parcel, identityCollection);
        data.imageFooter = ConsentImageData$ImageData$$Parcelable.read(parcel, identityCollection);
        identityCollection.put(identity, data);
        return data;
    }
}
