/*
 * Moves a PaymentGroups through a Parcel as an identity int, a list size (-1 for null), and then
 * one PaymentGroup record per element. Each element is delegated to PaymentGroup$$Parcelable with
 * the same IdentityCollection. Because the map is shared, a group object that appears more than
 * once in the list is written in full once and afterwards only as its key. On reading, every slot
 * that refers to that group gets the one shared instance.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelerRuntimeException;

public class PaymentGroups$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PaymentGroups> {
    private PaymentGroups paymentGroups;

    public PaymentGroups$$Parcelable(PaymentGroups paymentGroups) {
        this.paymentGroups = paymentGroups;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(paymentGroups, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(PaymentGroups paymentGroups, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(paymentGroups);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(paymentGroups));
            // A null groups list writes -1 and reads back as null, while an empty list writes 0
            // and reads back as an empty ArrayList.
            if (paymentGroups.groups == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(paymentGroups.groups.size());
                Iterator<PaymentGroup> iterator = paymentGroups.groups.iterator();
                while (iterator.hasNext()) {
                    PaymentGroup group = iterator.next();
                    // Passing this wrapper's identityMap lets a repeated group be written as its
                    // bare key, which keeps list slots that point to one object sharing it after
                    // reading.
                    PaymentGroup$$Parcelable.write(group, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public PaymentGroups getParcel() {
        return paymentGroups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentGroups$$Parcelable> CREATOR = new Creator<PaymentGroups$$Parcelable>() {
        @Override
        public PaymentGroups$$Parcelable createFromParcel(Parcel parcel) {
            return new PaymentGroups$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public PaymentGroups$$Parcelable[] newArray(int size) {
            return new PaymentGroups$$Parcelable[size];
        }
    };

    public static PaymentGroups read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        PaymentGroups paymentGroups;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PaymentGroups) identityMap.get(identity);
            }
        } else {
            int key = identityMap.reserve();
            paymentGroups = new PaymentGroups();
            // The object is registered under a reserved key before its groups are read, so a
            // nested record that pointed back to it would raise through the isReserved check.
            identityMap.put(key, paymentGroups);
            ArrayList<PaymentGroup> list;
            int size = parcel.readInt();
            if (size < 0) {
                list = null;
            } else {
                list = new ArrayList<PaymentGroup>(size);
                for (int index = 0; index < size; index++) {
                    PaymentGroup group;
                    // Groups are read in the order write emitted them. A record that is only a
                    // known key returns the group instance built earlier in this read.
                    group = PaymentGroup$$Parcelable.read(parcel, identityMap);
                    list.add(group);
                }
            }
            paymentGroups.groups = list;
            // Maps the stream identity to the finished object so later records that hold only this
            // key resolve to it.
            identityMap.put(identity, paymentGroups);
        }
        return paymentGroups;
    }
}
