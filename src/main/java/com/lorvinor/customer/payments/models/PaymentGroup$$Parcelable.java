/*
 * Moves a PaymentGroup through a Parcel as an identity int, then its instrument list, then title
 * and type. read must consume values in exactly the order write emits them. The list is encoded as
 * a size followed by that many strings. A size of -1 marks a null list, so null and empty lists
 * stay distinct. The identity handling matches the other wrappers: a group already written with
 * the same IdentityCollection is emitted as its key alone, and read returns the instance it built
 * earlier.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelerRuntimeException;

public class PaymentGroup$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PaymentGroup> {
    private PaymentGroup paymentGroup;

    public PaymentGroup$$Parcelable(PaymentGroup paymentGroup) {
        this.paymentGroup = paymentGroup;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(paymentGroup, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(PaymentGroup paymentGroup, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(paymentGroup);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(paymentGroup));
            // A null list is written as size -1 and read turns it back into null. An empty list
            // writes 0 and reads back as an empty ArrayList.
            if (paymentGroup.instrumentList == null) {
                parcel.writeInt(-1);
            } else {
                // The size goes ahead of the elements so read knows how many strings to take. For
                // example, a list of two writes 2, then both strings, then title and type.
                parcel.writeInt(paymentGroup.instrumentList.size());
                Iterator<String> iterator = paymentGroup.instrumentList.iterator();
                while (iterator.hasNext()) {
                    String value = iterator.next();
                    parcel.writeString(value);
                }
            }
            parcel.writeString(paymentGroup.title);
            parcel.writeString(paymentGroup.type);
        }
    }

    @Override
    public PaymentGroup getParcel() {
        return paymentGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentGroup$$Parcelable> CREATOR = new Creator<PaymentGroup$$Parcelable>() {
        @Override
        public PaymentGroup$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentGroup$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public PaymentGroup$$Parcelable[] newArray(int size) {
            return new PaymentGroup$$Parcelable[size];
        }
    };

    public static PaymentGroup read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        PaymentGroup paymentGroup;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentGroup) identityMap.get(identity);
            }
        } else {
            int key = identityMap.reserve();
            paymentGroup = new PaymentGroup();
            // The group is registered before its fields are read, so a circular reference to it
            // during the read hits the isReserved check and is not rebuilt again.
            identityMap.put(key, paymentGroup);
            ArrayList<String> list;
            int size = parcel.readInt();
            // Any negative size, not only -1, yields a null list.
            if (size < 0) {
                list = null;
            } else {
                // Elements come back in a new ArrayList, so instrumentList is an ArrayList after
                // reading whatever List type was written.
                list = new ArrayList<String>(size);
                for (int index = 0; index < size; index++) {
                    String value;
                    value = (String) parcel.readString();
                    list.add(value);
                }
            }
            paymentGroup.instrumentList = list;
            paymentGroup.title = (String) parcel.readString();
            paymentGroup.type = (String) parcel.readString();
            // Maps the stream identity to the finished group, so records carrying only this key
            // resolve to the same object.
            identityMap.put(identity, paymentGroup);
        }
        return paymentGroup;
    }
}
