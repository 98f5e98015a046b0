/*
 * Moves an AvailableCabs through Android parcels using Parceler identity keys. write emits an
 * identity key and then each field in a fixed order, passing each fare estimate to
 * FareEstimate$$Parcelable with the same IdentityCollection. read consumes the same order, so the
 * two methods must always change together. An object already written goes out as its key alone,
 * and read returns the earlier instance for such a key, which keeps shared references within one
 * parcel. CREATOR and writeToParcel start each top-level read or write with a fresh
 * IdentityCollection.
 */
package com.lorvinor.customer.rental.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AvailableCabs$$Parcelable implements Parcelable, ParcelWrapper<AvailableCabs> {
    /**
     * The wrapped model, which getParcel returns as it is.
     */
    private AvailableCabs availableCabs;
    public static final Parcelable.Creator<AvailableCabs$$Parcelable> CREATOR = new Parcelable.Creator<AvailableCabs$$Parcelable>() {
        public AvailableCabs$$Parcelable createFromParcel(Parcel parcel) {
            return new AvailableCabs$$Parcelable(AvailableCabs$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public AvailableCabs$$Parcelable[] newArray(int size) {
            return new AvailableCabs$$Parcelable[size];
        }
    };

    public AvailableCabs$$Parcelable(AvailableCabs availableCabs) {
        this.availableCabs = availableCabs;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.availableCabs, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public AvailableCabs getParcel() {
        return this.availableCabs;
    }

    /**
     * getKey gives -1 for an object not yet seen. A known object is written as its key only, so
     * the reader must already have met it earlier in the same stream.
     */
    public static void write(AvailableCabs cabs, Parcel parcel, int flags, IdentityCollection identitySet) {
        int identity = identitySet.getKey(cabs);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers cabs and returns its new key. The key is written before the fields, so a
        // nested reference back to cabs is written as a key.
        parcel.writeInt(identitySet.put(cabs));
        parcel.writeString(cabs.surchargeReason);
        parcel.writeString(cabs.carModels);
        parcel.writeString(cabs.surchargeAmount);
        // A length of -1 encodes a null list, which keeps it distinct from 0 for an empty list.
        if (cabs.fareEstimates == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(cabs.fareEstimates.size());
            Iterator<FareEstimate> iterator = cabs.fareEstimates.iterator();
            while (iterator.hasNext()) {
                FareEstimate$$Parcelable.write(iterator.next(), parcel, flags, identitySet);
            }
        }
        parcel.writeString(cabs.max);
        parcel.writeString(cabs.surchargeHeader);
        parcel.writeString(cabs.dynamicPricingText);
        parcel.writeString(cabs.categoryText);
        parcel.writeString(cabs.dynamicPricingLevel);
        // Booleans travel as the ints 1 or 0.
        parcel.writeInt(cabs.isSurchargeApplicable ? 1 : 0);
        parcel.writeString(cabs.min);
        parcel.writeString(cabs.surchargeType);
        parcel.writeInt(cabs.isDynamicPricingFlow ? 1 : 0);
        parcel.writeString(cabs.categoryImageUrl);
        parcel.writeString(cabs.categoryId);
        parcel.writeInt(cabs.isMerchandise ? 1 : 0);
    }

    public static AvailableCabs read(Parcel parcel, IdentityCollection identitySet) {
        // merchandise starts true and is cleared unless the stored int is exactly 1, which gives
        // the same result as the == 1 checks used for the other flags.
        boolean merchandise = true;
        int identity = parcel.readInt();
        // A known, completed key returns the shared instance. A key that is still reserved means
        // the object is being built further up this same read, and that cannot be resolved.
        if (identitySet.containsKey(identity)) {
            if (!identitySet.isReserved(identity)) {
                return (AvailableCabs) identitySet.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        AvailableCabs cabs = new AvailableCabs();
        // The next key is reserved and filled with cabs before any nested reads, so back
        // references resolve to this instance. Keys are handed out in stream order on both sides,
        // so this key matches identity only while read mirrors write exactly.
        int reservation = identitySet.reserve();
        identitySet.put(reservation, cabs);
        cabs.surchargeReason = parcel.readString();
        cabs.carModels = parcel.readString();
        cabs.surchargeAmount = parcel.readString();
        int size = parcel.readInt();
        // A negative size restores null. Zero gives an empty list, and the loop does not run.
        cabs.fareEstimates = size < 0 ? null : new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            cabs.fareEstimates.add(FareEstimate$$Parcelable.read(parcel, identitySet));
        }
        cabs.max = parcel.readString();
        cabs.surchargeHeader = parcel.readString();
        cabs.dynamicPricingText = parcel.readString();
        cabs.categoryText = parcel.readString();
        cabs.dynamicPricingLevel = parcel.readString();
        cabs.isSurchargeApplicable = parcel.readInt() == 1;
        cabs.min = parcel.readString();
        cabs.surchargeType = parcel.readString();
        cabs.isDynamicPricingFlow = parcel.readInt() == 1;
        cabs.categoryImageUrl = parcel.readString();
        cabs.categoryId = parcel.readString();
        if (parcel.readInt() != 1) {
            merchandise = false;
        }
        cabs.isMerchandise = merchandise;
        // This registers the finished object under the key read from the stream.
        identitySet.put(identity, cabs);
        return cabs;
    }
}
