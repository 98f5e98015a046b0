/*
 * Writes a PackageDetails and everything it holds into an Android Parcel and rebuilds it: plain
 * strings, 1/0 booleans, a string list, a FlatFare list, and nested OlaPassPackagePrice and
 * IconUrlDetails objects. Nested objects and list elements go through their own wrappers with the
 * same IdentityCollection, so an instance reached twice is written once and comes back as one
 * shared object. write and read walk the fields in one fixed sequence that differs from the
 * declaration order, so any field added or moved must be placed identically in both.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.model.olapass.IconUrlDetails$$Parcelable;

public class PackageDetails$$Parcelable implements Parcelable, ParcelWrapper<PackageDetails> {
    private PackageDetails packageDetails$$0;

    public static final Parcelable.Creator<PackageDetails$$Parcelable> CREATOR = new Parcelable.Creator<PackageDetails$$Parcelable>() {
        @Override
        public PackageDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new PackageDetails$$Parcelable(PackageDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PackageDetails$$Parcelable[] newArray(int size) {
            return new PackageDetails$$Parcelable[size];
        }
    };

    public PackageDetails$$Parcelable(PackageDetails packageDetails) {
        this.packageDetails$$0 = packageDetails;
    }

    public static PackageDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PackageDetails) identityMap.get(identity);
        }
        // Reserve a slot first so nested references to this instance can be resolved
        int reservation = identityMap.reserve();
        PackageDetails packageDetails = new PackageDetails();
        identityMap.put(reservation, packageDetails);
        packageDetails.validityText = parcel.readString();
        packageDetails.isBestForYou = parcel.readInt() == 1;
        packageDetails.notes = parcel.readString();
        packageDetails.city = parcel.readString();
        packageDetails.packageId = parcel.readString();
        // Lists are prefixed with their size, with -1 standing for null. Any negative size reads
        // back as null, while 0 gives an empty list, so null and empty stay distinct.
        int size = parcel.readInt();
        ArrayList<String> arrayList;
        if (size < 0) {
            arrayList = null;
        } else {
            // For a tnc of ["a", "b"], the stream holds 2, "a", "b", and this loop reads exactly
            // two strings before cabIcon.
            arrayList = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                arrayList.add(parcel.readString());
            }
        }
        packageDetails.tnc = arrayList;
        packageDetails.cabIcon = parcel.readString();
        packageDetails.autoAppliedCoupon = parcel.readString();
        packageDetails.passType = parcel.readString();
        packageDetails.isDefault = parcel.readInt() == 1;
        // price sits between isDefault and the flat-fare list in the stream, matching write, and
        // carries its own identity number.
        packageDetails.price = OlaPassPackagePrice$$Parcelable.read(parcel, identityMap);
        size = parcel.readInt();
        ArrayList<FlatFare> arrayList1;
        if (size < 0) {
            arrayList1 = null;
        } else {
            arrayList1 = new ArrayList<FlatFare>(size);
            for (int i = 0; i < size; i++) {
                // Each element gets its own identity number, so the same FlatFare listed twice is
                // stored once and both positions get back one instance.
                arrayList1.add(FlatFare$$Parcelable.read(parcel, identityMap));
            }
        }
        packageDetails.flatFares = arrayList1;
        packageDetails.discountedPriceText = parcel.readString();
        packageDetails.currency = parcel.readString();
        packageDetails.passTitle = parcel.readString();
        packageDetails.noOfRides = parcel.readString();
        packageDetails.offerIconUrlDetails = IconUrlDetails$$Parcelable.read(parcel, identityMap);
        packageDetails.cabIconDark = parcel.readString();
        // The finished object is also filed under the number read at the start, so later
        // references to it in the stream resolve here.
        identityMap.put(identity, packageDetails);
        return packageDetails;
    }

    public static void write(PackageDetails packageDetails, Parcel parcel, int i, IdentityCollection identityMap) {
        int identity = identityMap.getKey(packageDetails);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(packageDetails));
            parcel.writeString(packageDetails.validityText);
            parcel.writeInt(packageDetails.isBestForYou ? 1 : 0);
            parcel.writeString(packageDetails.notes);
            parcel.writeString(packageDetails.city);
            parcel.writeString(packageDetails.packageId);
            // Writing -1 for a null list keeps it apart from an empty one, which writes 0 and no
            // elements.
            if (packageDetails.tnc == null) {
                parcel.writeInt(-1);
            } else {
                // size() is written before the loop because read sizes the new ArrayList and its
                // loop from this count.
                parcel.writeInt(packageDetails.tnc.size());
                for (String string : packageDetails.tnc) {
                    parcel.writeString(string);
                }
            }
            parcel.writeString(packageDetails.cabIcon);
            parcel.writeString(packageDetails.autoAppliedCoupon);
            parcel.writeString(packageDetails.passType);
            parcel.writeInt(packageDetails.isDefault ? 1 : 0);
            OlaPassPackagePrice$$Parcelable.write(packageDetails.price, parcel, i, identityMap);
            if (packageDetails.flatFares == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(packageDetails.flatFares.size());
                for (FlatFare flatFare : packageDetails.flatFares) {
                    // Elements are written with the parent's collection, unlike writeToParcel,
                    // which starts a new one.
                    FlatFare$$Parcelable.write(flatFare, parcel, i, identityMap);
                }
            }
            parcel.writeString(packageDetails.discountedPriceText);
            parcel.writeString(packageDetails.currency);
            parcel.writeString(packageDetails.passTitle);
            parcel.writeString(packageDetails.noOfRides);
            IconUrlDetails$$Parcelable.write(packageDetails.offerIconUrlDetails, parcel, i, identityMap);
            parcel.writeString(packageDetails.cabIconDark);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(this.packageDetails$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PackageDetails getParcel() {
        return this.packageDetails$$0;
    }
}
