/*
 * Serializes a ConsentImageData.BenefitsList as an identity int followed by iconUrl and then text,
 * and rebuilds it by reading those values back in the same order. The BenefitsData wrapper calls
 * it once per list entry with a shared IdentityCollection. writeToParcel and CREATOR start their
 * own fresh collection.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class ConsentImageData$BenefitsList$$Parcelable implements Parcelable, ParcelWrapper<ConsentImageData.BenefitsList> {

    private ConsentImageData.BenefitsList benefitsList;

    public ConsentImageData$BenefitsList$$Parcelable(ConsentImageData.BenefitsList list) {
        benefitsList = list;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(benefitsList, parcel, flags, new IdentityCollection());
    }

    public static void write(ConsentImageData.BenefitsList list, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // An instance already written is stored only as its identity
        int identity = identityCollection.getKey(list);
        // When this entry object was already written in the current pass, only its identity goes
        // out and no strings follow. The read side must then skip the string reads as well, which
        // it does by returning early.
        if (identity != -1) {
              parcel.writeInt(identity);
        } else {
              identity = identityCollection.put(list);
              parcel.writeInt(identity);
              // iconUrl comes before text. Swapping these writes without swapping the reads would
              // exchange the two values.
              parcel.writeString(list.iconUrl);
              parcel.writeString(list.text);
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public ConsentImageData.BenefitsList getParcel() {
        return benefitsList;
    }

    public static final Creator<ConsentImageData$BenefitsList$$Parcelable> CREATOR = new Creator<ConsentImageData$BenefitsList$$Parcelable>() {
        @Override
        public ConsentImageData$BenefitsList$$Parcelable createFromParcel(Parcel parcel) {
            // Standalone unparceling starts with an empty IdentityCollection.
            return new ConsentImageData$BenefitsList$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ConsentImageData$BenefitsList$$Parcelable[] newArray(int size) {
            return new ConsentImageData$BenefitsList$$Parcelable[size];
        }
    };

    public static ConsentImageData.BenefitsList read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // An instance already read, or still being read, is looked up by its identity
        if (identityCollection.containsKey(identity)) {
            // The identity is still reserved, meaning it names an object whose strings have not
            // been read yet, so reading fails with an exception.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
              return (ConsentImageData.BenefitsList) identityCollection.get(identity);
        }
        int reservation = identityCollection.reserve();
        ConsentImageData.BenefitsList list = new ConsentImageData.BenefitsList();
        // The object is registered under a reserved key before its strings are read. The later put
        // records it under the identity taken from the parcel.
        identityCollection.put(reservation, list);
        list.iconUrl = parcel.readString();
        list.text = parcel.readString();
        identityCollection.put(identity, list);
        return list;
    }
}
