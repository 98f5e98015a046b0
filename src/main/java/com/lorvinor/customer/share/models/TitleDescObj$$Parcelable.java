/*
 * Lets a TitleDescObj travel in an Android Parcel. writeToParcel and CREATOR each start a new
 * IdentityCollection and hand off to the static write and read. Other wrappers can call those two
 * with a shared collection. Each object is written as an integer identity key, and its fields
 * follow only the first time it is seen. The fields go subTitle, bulletPoints, title, and read
 * must take them back in that exact order.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class TitleDescObj$$Parcelable implements Parcelable, ParcelWrapper<TitleDescObj> {
    private TitleDescObj titleDescObj$$1;
    public static final Creator<TitleDescObj$$Parcelable> CREATOR = new Creator<TitleDescObj$$Parcelable>() {
        @Override
        public TitleDescObj$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Each top-level read starts with a new IdentityCollection instance, so nothing carries over between
            // separate parcels.
            return new TitleDescObj$$Parcelable(TitleDescObj$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public TitleDescObj$$Parcelable[] newArray(int size) {
            return new TitleDescObj$$Parcelable[size];
        }
    };

    public TitleDescObj$$Parcelable(TitleDescObj titleDescObj$$2) {
        this.titleDescObj$$1 = titleDescObj$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(this.titleDescObj$$1, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(TitleDescObj titleDescObj$$0, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
        // getKey gives -1 for an object not yet recorded in this collection; any other value means
        // it was already written earlier in the same parcel, so only the key is emitted.
        int identity$$1 = identity$$0.getKey(titleDescObj$$0);
        if(identity$$1 != -1) {
            parcel$$1.writeInt(identity$$1);
        } else {
            // put records the object and returns its new key, which is written before the fields
            // so read can tie that key to the rebuilt instance.
            parcel$$1.writeInt(identity$$0.put(titleDescObj$$0));
            parcel$$1.writeString(titleDescObj$$0.subTitle);
            if(titleDescObj$$0.bulletPoints == null) {
                // -1 marks a null list, which keeps it apart from an empty list; an empty list
                // writes 0 and no strings, and ["a","b"] writes 2, "a", "b".
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(titleDescObj$$0.bulletPoints.size());
                Iterator i$$0 = titleDescObj$$0.bulletPoints.iterator();

                while(i$$0.hasNext()) {
                    String str$$0 = (String)i$$0.next();
                    parcel$$1.writeString(str$$0);
                }
            }

            parcel$$1.writeString(titleDescObj$$0.title);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TitleDescObj getParcel() {
        return this.titleDescObj$$1;
    }

    public static TitleDescObj read(Parcel parcel$$5, IdentityCollection identity$$2) {
        int identity$$3 = parcel$$5.readInt();
        TitleDescObj titleDescObj$$3;
        // A known key means this object was already read from this parcel, so the same instance is
        // returned instead of a copy.
        if(identity$$2.containsKey(identity$$3)) {
            if(identity$$2.isReserved(identity$$3)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                titleDescObj$$3 = (TitleDescObj)identity$$2.get(identity$$3);
                return titleDescObj$$3;
            }
        } else {
            // The slot is reserved before any field is read, so a nested read that reached this
            // key would throw the loop error instead of recursing.
            int reservation$$0 = identity$$2.reserve();
            titleDescObj$$3 = new TitleDescObj();
            identity$$2.put(reservation$$0, titleDescObj$$3);
            titleDescObj$$3.subTitle = parcel$$5.readString();
            Object arrayList$$0;
            // a negative size marks a null list
            int size$$0 = parcel$$5.readInt();
            if(size$$0 < 0) {
                arrayList$$0 = null;
            } else {
                arrayList$$0 = new ArrayList(size$$0);

                for(int array$$0 = 0; array$$0 < size$$0; ++array$$0) {
                    String nd$$0 = parcel$$5.readString();
                    ((ArrayList)arrayList$$0).add(nd$$0);
                }
            }

            titleDescObj$$3.bulletPoints = (ArrayList)arrayList$$0;
            titleDescObj$$3.title = parcel$$5.readString();
            // Records the finished instance under the key read from the parcel, so later
            // references to that key resolve to this same object.
            identity$$2.put(identity$$3, titleDescObj$$3);
            return titleDescObj$$3;
        }
    }
}
