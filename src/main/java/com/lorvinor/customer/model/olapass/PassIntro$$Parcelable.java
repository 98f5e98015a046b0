/*
 * Moves a PassIntro through an Android Parcel as an identity number, a size-prefixed list of
 * IconUrlDetails, the single offer IconUrlDetails, then title and subtitle. Every IconUrlDetails
 * goes through its wrapper with the shared IdentityCollection, so if offerIconUrlDetails is also
 * one of the list entries, it is written in full once and read back as the same instance. read
 * mirrors write step for step: the list size is read before the elements, and the offer after
 * them.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.model.olapass.IconUrlDetails;
import yoda.model.olapass.IconUrlDetails$$Parcelable;

public class PassIntro$$Parcelable implements Parcelable, ParcelWrapper<PassIntro> {
    private PassIntro passIntro$$0;

    public static final Parcelable.Creator<PassIntro$$Parcelable> CREATOR = new Parcelable.Creator<PassIntro$$Parcelable>() {
        @Override
        public PassIntro$$Parcelable createFromParcel(Parcel parcel) {
            return new PassIntro$$Parcelable(PassIntro$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PassIntro$$Parcelable[] newArray(int size) {
            return new PassIntro$$Parcelable[size];
        }
    };

    public PassIntro$$Parcelable(PassIntro passIntro) {
        this.passIntro$$0 = passIntro;
    }

    public static PassIntro read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PassIntro) identityMap.get(identity);
        }
        // Reserve a slot first so nested references to this instance can be resolved
        int reservation = identityMap.reserve();
        PassIntro passIntro = new PassIntro();
        identityMap.put(reservation, passIntro);
        // A negative size, written for a null list, gives null; zero gives an empty list that
        // stays distinct from null.
        int size = parcel.readInt();
        ArrayList<IconUrlDetails> arrayList;
        if (size < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Example: three icons followed by an offer that is the same object as the second
                // icon are written as 3, three icon records, then only that icon's number. The
                // offer read below then comes back from the map.
                arrayList.add(IconUrlDetails$$Parcelable.read(parcel, identityMap));
            }
        }
        passIntro.iconUrlDetails = arrayList;
        passIntro.offerIconUrlDetails = IconUrlDetails$$Parcelable.read(parcel, identityMap);
        passIntro.introTitle = parcel.readString();
        passIntro.introSubTitle = parcel.readString();
        identityMap.put(identity, passIntro);
        return passIntro;
    }

    public static void write(PassIntro passIntro, Parcel parcel, int i, IdentityCollection identityMap) {
        int identity = identityMap.getKey(passIntro);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(passIntro));
            // -1 marks a null list so read can restore null rather than an empty list.
            if (passIntro.iconUrlDetails == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(passIntro.iconUrlDetails.size());
                for (IconUrlDetails string : passIntro.iconUrlDetails) {
                    IconUrlDetails$$Parcelable.write(string, parcel, i, identityMap);
                }
            }
            IconUrlDetails$$Parcelable.write(passIntro.offerIconUrlDetails, parcel, i, identityMap);
            parcel.writeString(passIntro.introTitle);
            parcel.writeString(passIntro.introSubTitle);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new collection per call means numbering starts over for each parcel.
        write(this.passIntro$$0, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PassIntro getParcel() {
        return this.passIntro$$0;
    }
}
