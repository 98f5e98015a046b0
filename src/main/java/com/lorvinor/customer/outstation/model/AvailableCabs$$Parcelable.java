/*
 * Parcels AvailableCabs with the same identity-id scheme. When an instance appears for the first
 * time, its id is followed by the fareEstimates list and then five strings in a fixed order, and
 * read consumes them in exactly that order. The list is written as a count followed by its
 * strings, with -1 standing for null. A null list and an empty list therefore come back as
 * different values.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class AvailableCabs$$Parcelable
        implements Parcelable, ParcelWrapper<AvailableCabs> {
    private AvailableCabs availableCabs;

    public static final Parcelable.Creator<AvailableCabs$$Parcelable> CREATOR = new Parcelable.Creator<AvailableCabs$$Parcelable>() {
        @Override
        public AvailableCabs$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new AvailableCabs$$Parcelable(AvailableCabs$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public AvailableCabs$$Parcelable[] newArray(int size) {
            return new AvailableCabs$$Parcelable[size];
        }
    };

    public AvailableCabs$$Parcelable(AvailableCabs availableCabs) {
        this.availableCabs = availableCabs;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(availableCabs, parcel, flags, new IdentityCollection());
    }

    public static void write(AvailableCabs availableCabs, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(availableCabs);
        // A repeated reference in the same chain writes only its id.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(availableCabs));
            if (availableCabs.fareEstimates == null) {
                // -1 marks a null list, kept distinct from a count of 0, which reads back as an
                // empty list.
                parcel.writeInt(-1);
            } else {
                // Example: ["a","b"] is written as 2, "a", "b".
                parcel.writeInt(availableCabs.fareEstimates.size());
                for (java.lang.String fareEstimate : availableCabs.fareEstimates) {
                    parcel.writeString(fareEstimate);
                }
            }
            // Order is subCategoryText, carModelText, subCategoryId, categoryText, categoryId;
            // read must mirror it.
            parcel.writeString(availableCabs.subCategoryText);
            parcel.writeString(availableCabs.carModelText);
            parcel.writeString(availableCabs.subCategoryId);
            parcel.writeString(availableCabs.categoryText);
            parcel.writeString(availableCabs.categoryId);
        }
    }

    public static AvailableCabs read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AvailableCabs) identityMap.get(id);
        } else {
            // The instance is reserved and registered before its fields are read, as in the other
            // wrappers.
            int reservation = identityMap.reserve();
            AvailableCabs availableCabs = new AvailableCabs();
            identityMap.put(reservation, availableCabs);
            java.util.ArrayList<java.lang.String> fareEstimates;
            int size = parcel.readInt();
            // Any negative count restores null. Zero or more builds a new ArrayList of that many
            // strings.
            if (size < 0) {
                fareEstimates = null;
            } else {
                fareEstimates = new java.util.ArrayList<java.lang.String>(size);
                for (int i = 0; i < size; i++) {
                    java.lang.String fareEstimate;
                    fareEstimate = parcel.readString();
                    fareEstimates.add(fareEstimate);
                }
            }
            availableCabs.fareEstimates = fareEstimates;
            availableCabs.subCategoryText = parcel.readString();
            availableCabs.carModelText = parcel.readString();
            availableCabs.subCategoryId = parcel.readString();
            availableCabs.categoryText = parcel.readString();
            availableCabs.categoryId = parcel.readString();
            // Registering under the parcel id makes later references with the same id return this
            // instance.
            identityMap.put(id, availableCabs);
            return availableCabs;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AvailableCabs getParcel() {
        return availableCabs;
    }
}
