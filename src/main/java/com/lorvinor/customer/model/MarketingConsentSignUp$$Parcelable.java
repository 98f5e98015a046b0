/*
 * Converts a MarketingConsentSignUp to and from an Android Parcel in the same way as the other
 * Parceler wrappers: an identity key, then four strings. write emits bodyText,
 * positiveButtonTitle, header and negativeButtonTitle in that order, and read consumes them in the
 * same order, so both must change together. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MarketingConsentSignUp$$Parcelable
        implements Parcelable, ParcelWrapper<MarketingConsentSignUp> {

    public static final Parcelable.Creator<MarketingConsentSignUp$$Parcelable> CREATOR
            = new Parcelable.Creator<MarketingConsentSignUp$$Parcelable>() {
        @Override
        public MarketingConsentSignUp$$Parcelable createFromParcel(Parcel parcel) {
            return new MarketingConsentSignUp$$Parcelable(
                    read(parcel, new IdentityCollection()));
        }

        @Override
        public MarketingConsentSignUp$$Parcelable[] newArray(int size) {
            return new MarketingConsentSignUp$$Parcelable[size];
        }
    };
    private MarketingConsentSignUp marketingConsentSignUp$$0;

    public MarketingConsentSignUp$$Parcelable(
            MarketingConsentSignUp marketingConsentSignUp$$2) {
        marketingConsentSignUp$$0 = marketingConsentSignUp$$2;
    }

    /**
     * A key seen before returns the instance already built from this parcel. A key that is still
     * reserved means the instance is only partly built, and reading stops with an exception.
     */
    public static MarketingConsentSignUp read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (MarketingConsentSignUp) identityCollection.get(identity);
        } else {
            int reservation = identityCollection.reserve();
            // Filling the reserved slot before reading the strings lets a nested read of this key
            // return this object.
            MarketingConsentSignUp marketingConsentSignUp = new MarketingConsentSignUp();
            identityCollection.put(reservation, marketingConsentSignUp);
            marketingConsentSignUp.bodyText = parcel.readString();
            marketingConsentSignUp.positiveButtonTitle = parcel.readString();
            marketingConsentSignUp.header = parcel.readString();
            marketingConsentSignUp.negativeButtonTitle = parcel.readString();
            identityCollection.put(identity, marketingConsentSignUp);
            return marketingConsentSignUp;
        }
    }

    /**
     * An instance already in the collection is written as its key alone, and read resolves that
     * key back to the same object.
     */
    public static void write(MarketingConsentSignUp marketingConsentSignUp, Parcel parcel, int i,
                             IdentityCollection identityCollection) {
        int key = identityCollection.getKey(marketingConsentSignUp);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityCollection.put(marketingConsentSignUp));
        // Field order here must match read exactly; a null string is written as null and read back
        // as null.
        parcel.writeString(marketingConsentSignUp.bodyText);
        parcel.writeString(marketingConsentSignUp.positiveButtonTitle);
        parcel.writeString(marketingConsentSignUp.header);
        parcel.writeString(marketingConsentSignUp.negativeButtonTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MarketingConsentSignUp getParcel() {
        return marketingConsentSignUp$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(marketingConsentSignUp$$0, parcel, i, new IdentityCollection());
    }
}
