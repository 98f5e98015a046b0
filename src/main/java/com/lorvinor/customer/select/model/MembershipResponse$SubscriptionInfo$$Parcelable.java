/*
 * Writes a MembershipResponse.SubscriptionInfo into a Parcel and reads it back. It runs either
 * alone, through CREATOR and writeToParcel, or nested inside a Subscriptions record, which calls
 * write and read with its own IdentityCollection. Each instance is stored as a key followed by
 * mSubscriptionPkg and then mSubscriptionText, and read must take them in that order.
 */
package com.lorvinor.customer.select.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MembershipResponse$SubscriptionInfo$$Parcelable implements Parcelable, ParcelWrapper<MembershipResponse.SubscriptionInfo> {
    private MembershipResponse.SubscriptionInfo subscriptionInfo$$0;

    /**
     * Each top-level rebuild gets a fresh IdentityCollection, so keys are only meaningful within
     * one parcel.
     */
    public static final Creator<MembershipResponse$SubscriptionInfo$$Parcelable> CREATOR = new Creator<MembershipResponse$SubscriptionInfo$$Parcelable>() {
        @Override
        public MembershipResponse$SubscriptionInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new MembershipResponse$SubscriptionInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MembershipResponse$SubscriptionInfo$$Parcelable[] newArray(int size) {
            return new MembershipResponse$SubscriptionInfo$$Parcelable[size];
        }
    };

    public MembershipResponse$SubscriptionInfo$$Parcelable(MembershipResponse.SubscriptionInfo subscriptionInfo) {
        subscriptionInfo$$0 = subscriptionInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(subscriptionInfo$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * getKey returns -1 for an instance not yet written in this pass. That case writes a new key
     * from put plus both strings; a repeat writes only its existing key.
     */
    public static void write(MembershipResponse.SubscriptionInfo subscriptionInfo, Parcel parcel, int flags, IdentityCollection identity) {
        int identityHash = identity.getKey(subscriptionInfo);
        if (identityHash != -1) {
            parcel.writeInt(identityHash);
        } else {
            parcel.writeInt(identity.put(subscriptionInfo));
            parcel.writeString(subscriptionInfo.mSubscriptionPkg);
            parcel.writeString(subscriptionInfo.mSubscriptionText);
        }
    }

    /**
     * A known, unreserved key returns the instance read earlier. A key that is still reserved
     * means that object is not finished, so an exception is thrown instead of returning a
     * half-built value.
     */
    public static MembershipResponse.SubscriptionInfo read(Parcel parcel, IdentityCollection identity) {
        int identityHash = parcel.readInt();
        if (identity.containsKey(identityHash)) {
            if (!identity.isReserved(identityHash)) {
                return (MembershipResponse.SubscriptionInfo) identity.get(identityHash);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The slot is reserved before the strings are read; the final put under the parcel's key
        // lets later references find this instance.
        int reservation = identity.reserve();
        MembershipResponse.SubscriptionInfo subscriptionInfo = new MembershipResponse.SubscriptionInfo();
        identity.put(reservation, subscriptionInfo);
        subscriptionInfo.mSubscriptionPkg = parcel.readString();
        subscriptionInfo.mSubscriptionText = parcel.readString();
        identity.put(identityHash, subscriptionInfo);
        return subscriptionInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MembershipResponse.SubscriptionInfo getParcel() {
        return subscriptionInfo$$0;
    }
}
