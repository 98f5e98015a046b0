/*
 * Flattens a MembershipResponse into an Android Parcel and rebuilds it, wrapping the object so it
 * can travel as a Parcelable. write puts the top-level fields in a fixed order and passes each
 * nested subscription and detail to the Subscriptions and Details writers, handing them the same
 * IdentityCollection. read takes the values back in exactly that order through the matching
 * readers. Sharing one IdentityCollection lets an instance met twice in one parcel be written once
 * and then referred to by its key, so read returns one object for both places. Any change to the
 * order in write must be mirrored in read, or every later value is misread.
 */
package com.lorvinor.customer.select.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MembershipResponse$$Parcelable implements Parcelable, ParcelWrapper<MembershipResponse> {
    private MembershipResponse membershipResponse$$0;

    /**
     * Android looks up this static CREATOR to rebuild the wrapper; each createFromParcel starts a
     * new IdentityCollection, so keys from one parcel never resolve against another.
     */
    public static final Creator<MembershipResponse$$Parcelable> CREATOR = new Creator<MembershipResponse$$Parcelable>() {
        @Override
        public MembershipResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new MembershipResponse$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MembershipResponse$$Parcelable[] newArray(int size) {
            return new MembershipResponse$$Parcelable[size];
        }
    };

    public MembershipResponse$$Parcelable(MembershipResponse membershipResponse) {
        membershipResponse$$0 = membershipResponse;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(membershipResponse$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * The first int written is always an instance key. getKey gives -1 for an object not yet
     * written in this pass, so put assigns it a new key and the fields follow; otherwise only the
     * known key is written and the fields are skipped.
     */
    public static void write(MembershipResponse membershipResponse, Parcel parcel, int flags, IdentityCollection identity) {
        int identityHash = identity.getKey(membershipResponse);
        if (identityHash != -1) {
            parcel.writeInt(identityHash);
        } else {
            parcel.writeInt(identity.put(membershipResponse));
            parcel.writeString(membershipResponse.requestType);
            parcel.writeString(membershipResponse.footerText);
            parcel.writeString(membershipResponse.mCurrentPkgId);
            parcel.writeString(membershipResponse.tcText);
            // Booleans are written as 1 or 0 because read compares the int with 1.
            parcel.writeInt(membershipResponse.isOldSelectUser ? 1 : 0);
            parcel.writeInt(membershipResponse.isSubscribed ? 1 : 0);
            parcel.writeString(membershipResponse.mMembershipText);
            parcel.writeString(membershipResponse.mSelectHeaderText);
            parcel.writeInt(membershipResponse.autoRenew ? 1 : 0);
            // A null list is written as size -1 and an empty one as 0, so read can tell them
            // apart; e.g. an empty subscriptionsList writes 0 and reads back as an empty
            // ArrayList, not null.
            if (membershipResponse.subscriptionsList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(membershipResponse.subscriptionsList.size());
                for (MembershipResponse.Subscriptions subscriptions : membershipResponse.subscriptionsList) {
                    MembershipResponse$Subscriptions$$Parcelable.write(subscriptions, parcel, flags, identity);
                }
            }
            if (membershipResponse.detail == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(membershipResponse.detail.size());
                for (MembershipResponse.Details details : membershipResponse.detail) {
                    MembershipResponse$Details$$Parcelable.write(details, parcel, flags, identity);
                }
            }
            parcel.writeInt(membershipResponse.isExpired ? 1 : 0);
            parcel.writeString(membershipResponse.status);
        }
    }

    /**
     * A key already known and not reserved means this instance was read earlier in the same
     * parcel, so that object is returned and no fields are read. A reserved key means the object
     * is still being built further up the call chain, and reading stops with an exception.
     */
    public static MembershipResponse read(Parcel parcel, IdentityCollection identity) {
        int i;
        int identityHash = parcel.readInt();
        if (identity.containsKey(identityHash)) {
            if (!identity.isReserved(identityHash)) {
                return (MembershipResponse) identity.get(identityHash);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The new instance is filed under a reserved slot before its fields are read, then under
        // the key from the parcel once they are done, so later references to that key return this
        // object.
        int reservation = identity.reserve();
        MembershipResponse membershipResponse = new MembershipResponse();
        identity.put(reservation, membershipResponse);
        membershipResponse.requestType = parcel.readString();
        membershipResponse.footerText = parcel.readString();
        membershipResponse.mCurrentPkgId = parcel.readString();
        membershipResponse.tcText = parcel.readString();
        boolean expired = true;
        membershipResponse.isOldSelectUser = parcel.readInt() == 1;
        membershipResponse.isSubscribed = parcel.readInt() == 1;
        membershipResponse.mMembershipText = parcel.readString();
        membershipResponse.mSelectHeaderText = parcel.readString();
        membershipResponse.autoRenew = parcel.readInt() == 1;
        int subscriptionsSize = parcel.readInt();
        ArrayList<MembershipResponse.Subscriptions> subscriptionsList;
        if (subscriptionsSize < 0) {
            subscriptionsList = null;
        } else {
            subscriptionsList = new ArrayList<>(subscriptionsSize);
            for (i = 0; i < subscriptionsSize; i++) {
                subscriptionsList.add(MembershipResponse$Subscriptions$$Parcelable.read(parcel, identity));
            }
        }
        membershipResponse.subscriptionsList = subscriptionsList;
        int detailsSize = parcel.readInt();
        ArrayList<MembershipResponse.Details> detailsList;
        if (detailsSize < 0) {
            detailsList = null;
        } else {
            detailsList = new ArrayList<>(detailsSize);
            for (i = 0; i < detailsSize; i++) {
                detailsList.add(MembershipResponse$Details$$Parcelable.read(parcel, identity));
            }
        }
        membershipResponse.detail = detailsList;
        // expired starts true and is cleared unless the stored int is 1, which gives the same
        // result as the == 1 checks on the other booleans.
        if (parcel.readInt() != 1) {
            expired = false;
        }
        membershipResponse.isExpired = expired;
        membershipResponse.status = parcel.readString();
        identity.put(identityHash, membershipResponse);
        return membershipResponse;
    }

    /**
     * 0 reports that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the wrapped object, either the one passed to the constructor or the one rebuilt by
     * CREATOR.
     */
    @Override
    public MembershipResponse getParcel() {
        return membershipResponse$$0;
    }
}
