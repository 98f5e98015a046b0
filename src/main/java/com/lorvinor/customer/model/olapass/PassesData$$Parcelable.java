/*
 * Lets a PassesData travel in an Android Parcel: write puts out an identity key, headerText, a
 * length-prefixed items list and then flowType, and read consumes them in that order. Each list
 * element goes through PassItems$$Parcelable with the same IdentityCollection, so a PassItems that
 * appears twice is written once and rebuilt as one shared object. writeToParcel and CREATOR each
 * start a fresh collection.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PassesData$$Parcelable
        implements Parcelable, ParcelWrapper<PassesData> {

    public static final Creator<PassesData$$Parcelable> CREATOR = new Creator<PassesData$$Parcelable>() {

        public PassesData$$Parcelable createFromParcel(Parcel parcel) {
            return new PassesData$$Parcelable(PassesData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PassesData$$Parcelable[] newArray(int size) {
            return new PassesData$$Parcelable[size];
        }
    };
    private PassesData passesData$$0;

    public PassesData$$Parcelable(PassesData passesdata) {
        passesData$$0 = passesdata;
    }

    /**
     * For a known key, returns the instance already built; a key that is still only reserved
     * signals a loop and throws.
     */
    public static PassesData read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PassesData) identityMap.get(identity);
            }
        } else {
            // The empty PassesData is registered before its items are read, so nested reads can
            // find it if they refer back by key.
            int reservation = identityMap.reserve();
            PassesData passesdata = new PassesData();
            identityMap.put(reservation, passesdata);
            passesdata.headerText = parcel.readString();
            // The length read here chooses between null and a list of that many PassItems; for a
            // size of 3, three PassItems reads follow in order.
            int size = parcel.readInt();
            ArrayList<PassItems> itemList;
            // a negative size marks a null list
            if (size < 0) {
                itemList = null;
            } else {
                itemList = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    itemList.add(PassItems$$Parcelable.read(parcel, identityMap));
                }

            }
            passesdata.items = itemList;
            passesdata.flowType = parcel.readString();
            identityMap.put(identity, passesdata);
            return passesdata;
        }
    }

    public static void write(PassesData passesdata, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(passesdata);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(passesdata));
            parcel.writeString(passesdata.headerText);
            // A null list is written as -1 so read can restore null rather than an empty list; an
            // empty list writes 0 and comes back empty.
            if (passesdata.items == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(passesdata.items.size());
                PassItems passitems;
                // The loop's update step writes each element after next() fetches it, so items go
                // out in iteration order.
                for (Iterator iterator = passesdata.items.iterator(); iterator.hasNext(); PassItems$$Parcelable.write(passitems, parcel, flags, identityMap)) {
                    passitems = (PassItems) iterator.next();
                }

            }
            parcel.writeString(passesdata.flowType);
        }
    }

    public int describeContents() {
        return 0;
    }

    public PassesData getParcel() {
        return passesData$$0;
    }

    /**
     * Each call uses a new IdentityCollection, so keys never carry over between separate parcel
     * writes.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(passesData$$0, parcel, flags, new IdentityCollection());
    }
}
