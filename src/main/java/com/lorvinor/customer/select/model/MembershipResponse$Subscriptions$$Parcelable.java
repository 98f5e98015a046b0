/*
 * Writes a MembershipResponse.Subscriptions into a Parcel and reads it back, either alone or as
 * one entry of a MembershipResponse subscriptions list. write emits a key and then the strings and
 * booleans in a fixed order. Partway through it hands the SubscriptionInfo to its writer and each
 * detail to the Details writer, all with the caller's IdentityCollection. read walks the same
 * sequence, so the order here and in read must stay identical. A nested object already written in
 * the same pass appears only as its key.
 */
package com.lorvinor.customer.select.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MembershipResponse$Subscriptions$$Parcelable implements Parcelable, ParcelWrapper<MembershipResponse.Subscriptions> {
    private MembershipResponse.Subscriptions subscriptions$$0;

    public static final Creator<MembershipResponse$Subscriptions$$Parcelable> CREATOR = new Creator<MembershipResponse$Subscriptions$$Parcelable>() {
        @Override
        public MembershipResponse$Subscriptions$$Parcelable createFromParcel(Parcel parcel) {
            return new MembershipResponse$Subscriptions$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MembershipResponse$Subscriptions$$Parcelable[] newArray(int size) {
            return new MembershipResponse$Subscriptions$$Parcelable[size];
        }
    };

    public MembershipResponse$Subscriptions$$Parcelable(MembershipResponse.Subscriptions subscriptions) {
        subscriptions$$0 = subscriptions;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(subscriptions$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A -1 from getKey means this Subscriptions is new to the pass, so it gets a key from put and
     * all its fields; a repeat writes just the key it already has.
     */
    public static void write(MembershipResponse.Subscriptions subscriptions, Parcel parcel, int flags, IdentityCollection identity) {
        int identityHash = identity.getKey(subscriptions);
        if (identityHash != -1) {
            parcel.writeInt(identityHash);
        } else {
            parcel.writeInt(identity.put(subscriptions));
            parcel.writeString(subscriptions.currentPackageId);
            parcel.writeString(subscriptions.mRenewalDate);
            parcel.writeString(subscriptions.mStartDate);
            parcel.writeString(subscriptions.subscriptionText);
            // Booleans become 1 or 0; read treats only 1 as true.
            parcel.writeInt(subscriptions.canUpgrade ? 1 : 0);
            parcel.writeInt(subscriptions.isActive ? 1 : 0);
            // The SubscriptionInfo is written inline at this point with the same identity, so its
            // key and strings sit between isActive and benefitsLink. read must call the
            // SubscriptionInfo reader at the same position.
            MembershipResponse$SubscriptionInfo$$Parcelable.write(subscriptions.mSubscriptionInfo, parcel, flags, identity);
            parcel.writeString(subscriptions.benefitsLink);
            parcel.writeString(subscriptions.logoUrl);
            parcel.writeString(subscriptions.expiryDate);
            parcel.writeInt(subscriptions.isOldSelectUser ? 1 : 0);
            parcel.writeInt(subscriptions.isSubscribed ? 1 : 0);
            parcel.writeString(subscriptions.membershipText);
            parcel.writeString(subscriptions.subscriptionHeader);
            parcel.writeString(subscriptions.ridesLeft);
            parcel.writeString(subscriptions.tncText);
            // Size -1 marks a null detailsList and 0 an empty one; read keeps that difference.
            if (subscriptions.detailsList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(subscriptions.detailsList.size());
                for (MembershipResponse.Details details : subscriptions.detailsList) {
                    MembershipResponse$Details$$Parcelable.write(details, parcel, flags, identity);
                }
            }
            parcel.writeString(subscriptions.header);
            parcel.writeInt(subscriptions.autoRenew ? 1 : 0);
            parcel.writeString(subscriptions.iconUrl);
            parcel.writeInt(subscriptions.isExpired ? 1 : 0);
            parcel.writeString(subscriptions.tncLink);
            parcel.writeInt(subscriptions.isRetailPlan ? 1 : 0);
        }
    }

    /**
     * The leading int is the instance key. A key read before and no longer reserved returns that
     * same Subscriptions, and a reserved one stops reading with an exception.
     */
    public static MembershipResponse.Subscriptions read(Parcel parcel, IdentityCollection identity) {
        ArrayList<MembershipResponse.Details> arrayList;
        boolean retailPlan = true;
        int identityHash = parcel.readInt();
        if (identity.containsKey(identityHash)) {
            if (!identity.isReserved(identityHash)) {
                return (MembershipResponse.Subscriptions) identity.get(identityHash);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // Reserving first and filing the finished object under the parcel's key at the end lets
        // any later reference to that key resolve to this instance.
        int reservation = identity.reserve();
        MembershipResponse.Subscriptions subscriptions = new MembershipResponse.Subscriptions();
        identity.put(reservation, subscriptions);
        subscriptions.currentPackageId = parcel.readString();
        subscriptions.mRenewalDate = parcel.readString();
        subscriptions.mStartDate = parcel.readString();
        subscriptions.subscriptionText = parcel.readString();
        subscriptions.canUpgrade = parcel.readInt() == 1;
        subscriptions.isActive = parcel.readInt() == 1;
        subscriptions.mSubscriptionInfo = MembershipResponse$SubscriptionInfo$$Parcelable.read(parcel, identity);
        subscriptions.benefitsLink = parcel.readString();
        subscriptions.logoUrl = parcel.readString();
        subscriptions.expiryDate = parcel.readString();
        subscriptions.isOldSelectUser = parcel.readInt() == 1;
        subscriptions.isSubscribed = parcel.readInt() == 1;
        subscriptions.membershipText = parcel.readString();
        subscriptions.subscriptionHeader = parcel.readString();
        subscriptions.ridesLeft = parcel.readString();
        subscriptions.tncText = parcel.readString();
        // A negative size restores null; e.g. a stored 2 reads two Details in order, each possibly
        // a back reference to a Details already read elsewhere in the parcel.
        int detailsSize = parcel.readInt();
        if (detailsSize < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>(detailsSize);
            for (int i = 0; i < detailsSize; i++) {
                arrayList.add(MembershipResponse$Details$$Parcelable.read(parcel, identity));
            }
        }
        subscriptions.detailsList = arrayList;
        subscriptions.header = parcel.readString();
        subscriptions.autoRenew = parcel.readInt() == 1;
        subscriptions.iconUrl = parcel.readString();
        subscriptions.isExpired = parcel.readInt() == 1;
        subscriptions.tncLink = parcel.readString();
        // retailPlan starts true and is cleared unless the int is 1, the same rule as the other
        // booleans. It is the last value of the record, so what follows belongs to the next item
        // in the parcel.
        if (parcel.readInt() != 1) {
            retailPlan = false;
        }
        subscriptions.isRetailPlan = retailPlan;
        identity.put(identityHash, subscriptions);
        return subscriptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MembershipResponse.Subscriptions getParcel() {
        return subscriptions$$0;
    }
}
