/*
 * Serializes an OlaPassPackagePrice to and from an Android Parcel, sending its four FareInfo
 * fields and the offer IconUrlDetails through their own wrappers with the same IdentityCollection
 * as the outer object. write emits an identity number and then the fields in a fixed order, and
 * read consumes them in that same order, so the two must change together. writeToParcel and
 * createFromParcel each make a fresh collection, while PackageDetails$$Parcelable passes its own
 * in, so shared instances are deduplicated across the whole graph.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.model.olapass.FareInfo$$Parcelable;
import yoda.model.olapass.IconUrlDetails$$Parcelable;

public class OlaPassPackagePrice$$Parcelable implements Parcelable, ParcelWrapper<OlaPassPackagePrice> {
    private OlaPassPackagePrice olaPassPackagePrice$$0;

    public static final Parcelable.Creator<OlaPassPackagePrice$$Parcelable> CREATOR = new Parcelable.Creator<OlaPassPackagePrice$$Parcelable>() {
        @Override
        public OlaPassPackagePrice$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaPassPackagePrice$$Parcelable(OlaPassPackagePrice$$Parcelable.read(parcel,
                    new IdentityCollection()));
        }

        @Override
        public OlaPassPackagePrice$$Parcelable[] newArray(int size) {
            return new OlaPassPackagePrice$$Parcelable[size];
        }
    };

    public OlaPassPackagePrice$$Parcelable(OlaPassPackagePrice olaPassPackagePrice) {
        this.olaPassPackagePrice$$0 = olaPassPackagePrice;
    }

    public static OlaPassPackagePrice read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Reached when this same price object was already rebuilt earlier in the stream, so
            // the caller gets that instance back and shared references stay shared.
            return (OlaPassPackagePrice) identityMap.get(identity);
        }
        // Reserve a slot first so nested references to this instance can be resolved
        int reservation = identityMap.reserve();
        OlaPassPackagePrice olaPassPackagePrice = new OlaPassPackagePrice();
        identityMap.put(reservation, olaPassPackagePrice);
        // If packageFare and purchaseFare point at one FareInfo, write sends its fields once and
        // only its number the second time. The second read here then finds that number in the map
        // and returns the same object.
        olaPassPackagePrice.packageFare = FareInfo$$Parcelable.read(parcel, identityMap);
        olaPassPackagePrice.purchaseFare = FareInfo$$Parcelable.read(parcel, identityMap);
        olaPassPackagePrice.subtext = parcel.readString();
        olaPassPackagePrice.subscribedFare = FareInfo$$Parcelable.read(parcel, identityMap);
        olaPassPackagePrice.trialText = parcel.readString();
        olaPassPackagePrice.finalPurchaseFare = FareInfo$$Parcelable.read(parcel, identityMap);
        olaPassPackagePrice.currency = parcel.readString();
        olaPassPackagePrice.offerIconUrlDetails = IconUrlDetails$$Parcelable.read(parcel, identityMap);
        // isFreeTrial comes before isTrial here and in write; both are ints where only 1 means
        // true.
        olaPassPackagePrice.isFreeTrial = parcel.readInt() == 1;
        olaPassPackagePrice.isTrial = parcel.readInt() == 1;
        identityMap.put(identity, olaPassPackagePrice);
        return olaPassPackagePrice;
    }

    public static void write(OlaPassPackagePrice olaPassPackagePrice, Parcel parcel, int i, IdentityCollection identityMap) {
        int identity = identityMap.getKey(olaPassPackagePrice);
        // An already written price costs only its number; -1 from getKey means this pass has not
        // seen it.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(olaPassPackagePrice));
            FareInfo$$Parcelable.write(olaPassPackagePrice.packageFare, parcel, i, identityMap);
            FareInfo$$Parcelable.write(olaPassPackagePrice.purchaseFare, parcel, i, identityMap);
            parcel.writeString(olaPassPackagePrice.subtext);
            FareInfo$$Parcelable.write(olaPassPackagePrice.subscribedFare, parcel, i, identityMap);
            parcel.writeString(olaPassPackagePrice.trialText);
            FareInfo$$Parcelable.write(olaPassPackagePrice.finalPurchaseFare, parcel, i, identityMap);
            parcel.writeString(olaPassPackagePrice.currency);
            IconUrlDetails$$Parcelable.write(olaPassPackagePrice.offerIconUrlDetails, parcel, i, identityMap);
            parcel.writeInt(olaPassPackagePrice.isFreeTrial ? 1 : 0);
            parcel.writeInt(olaPassPackagePrice.isTrial ? 1 : 0);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags are passed down unchanged to each nested write.
        write(this.olaPassPackagePrice$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OlaPassPackagePrice getParcel() {
        return this.olaPassPackagePrice$$0;
    }
}
