/*
 * Moves a FareEstimate through an Android parcel with Parceler identity keys. write emits the key,
 * then the ride details, excludes header, surcharge flag, surcharge info, excludes texts and four
 * strings, and read consumes them in that same order. Ride details and surcharge info go to their
 * own wrappers with the shared IdentityCollection, so an object referenced twice in one parcel
 * comes back as one instance.
 */
package com.lorvinor.customer.rental.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.model.rental.SurchargeInfo$$Parcelable;

public class FareEstimate$$Parcelable implements Parcelable, ParcelWrapper<FareEstimate> {
    private FareEstimate fareEstimate;
    public static final Parcelable.Creator<FareEstimate$$Parcelable> CREATOR = new Parcelable.Creator<FareEstimate$$Parcelable>() {
        public FareEstimate$$Parcelable createFromParcel(Parcel parcel) {
            return new FareEstimate$$Parcelable(FareEstimate$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public FareEstimate$$Parcelable[] newArray(int size) {
            return new FareEstimate$$Parcelable[size];
        }
    };

    public FareEstimate$$Parcelable(FareEstimate estimate) {
        this.fareEstimate = estimate;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.fareEstimate, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public FareEstimate getParcel() {
        return this.fareEstimate;
    }

    public static void write(FareEstimate estimate, Parcel parcel, int flags, IdentityCollection identitySet) {
        // A result of -1 means the estimate has not been written yet; otherwise only its key goes
        // out.
        int identity = identitySet.getKey(estimate);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identitySet.put(estimate));
        // A null list is written as -1 and an empty list as 0.
        if (estimate.rideDetails == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(estimate.rideDetails.size());
            Iterator<RideDetails> iterator = estimate.rideDetails.iterator();
            while (iterator.hasNext()) {
                RideDetails$$Parcelable.write(iterator.next(), parcel, flags, identitySet);
            }
        }
        parcel.writeString(estimate.excludesHeader);
        parcel.writeInt(estimate.surchargeApplicable ? 1 : 0);
        // No null marker is written here; the surcharge info is passed straight to
        // SurchargeInfo$$Parcelable.
        SurchargeInfo$$Parcelable.write(estimate.surchargeInfo, parcel, flags, identitySet);
        if (estimate.excludesText == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(estimate.excludesText.size());
            // Each string is written after the count with no identity key.
            Iterator<String> textIterator = estimate.excludesText.iterator();
            while (textIterator.hasNext()) {
                parcel.writeString(textIterator.next());
            }
        }
        parcel.writeString(estimate.rateCardID);
        parcel.writeString(estimate.packageName);
        parcel.writeString(estimate.packageText);
        parcel.writeString(estimate.fares);
    }

    public static FareEstimate read(Parcel parcel, IdentityCollection identitySet) {
        int identity = parcel.readInt();
        // A completed key returns the shared instance. A key that is still reserved means the
        // object is being built higher up in this read, so reading stops with an exception.
        if (identitySet.containsKey(identity)) {
            if (!identitySet.isReserved(identity)) {
                return (FareEstimate) identitySet.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        FareEstimate estimate = new FareEstimate();
        // Reserving and filling the next key before reading nested objects lets their back
        // references find this estimate.
        identitySet.put(identitySet.reserve(), estimate);
        int size = parcel.readInt();
        // A negative count restores null, and zero gives an empty list.
        estimate.rideDetails = size < 0 ? null : new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            estimate.rideDetails.add(RideDetails$$Parcelable.read(parcel, identitySet));
        }
        estimate.excludesHeader = parcel.readString();
        estimate.surchargeApplicable = parcel.readInt() == 1;
        estimate.surchargeInfo = SurchargeInfo$$Parcelable.read(parcel, identitySet);
        int textSize = parcel.readInt();
        estimate.excludesText = textSize < 0 ? null : new ArrayList<>(textSize);
        for (int j = 0; j < textSize; j++) {
            estimate.excludesText.add(parcel.readString());
        }
        estimate.rateCardID = parcel.readString();
        estimate.packageName = parcel.readString();
        estimate.packageText = parcel.readString();
        estimate.fares = parcel.readString();
        // This is the final registration under the key read from the stream.
        identitySet.put(identity, estimate);
        return estimate;
    }
}
