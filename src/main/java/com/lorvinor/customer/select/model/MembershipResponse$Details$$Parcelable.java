/*
 * Writes one MembershipResponse.Details into a Parcel and reads it back. It is used either alone,
 * through CREATOR and writeToParcel, or inside a larger parcel where the MembershipResponse and
 * Subscriptions writers pass in their IdentityCollection. Each new instance is stored as a key
 * followed by five strings in a fixed order: benefitLink, benefitText, title, value, benefit. read
 * takes them back in that same order.
 */
package com.lorvinor.customer.select.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MembershipResponse$Details$$Parcelable implements Parcelable, ParcelWrapper<MembershipResponse.Details> {
    private MembershipResponse.Details details$$0;

    public static final Creator<MembershipResponse$Details$$Parcelable> CREATOR = new Creator<MembershipResponse$Details$$Parcelable>() {
        @Override
        public MembershipResponse$Details$$Parcelable createFromParcel(Parcel parcel) {
            return new MembershipResponse$Details$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MembershipResponse$Details$$Parcelable[] newArray(int size) {
            return new MembershipResponse$Details$$Parcelable[size];
        }
    };

    public MembershipResponse$Details$$Parcelable(MembershipResponse.Details details) {
        details$$0 = details;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(details$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * If identity already holds this Details, only its key is written. So a Details listed in both
     * a MembershipResponse and one of its Subscriptions is stored just once in the shared parcel.
     */
    public static void write(MembershipResponse.Details details, Parcel parcel, int flags, IdentityCollection identity) {
        int identityHash = identity.getKey(details);
        if (identityHash != -1) {
            parcel.writeInt(identityHash);
        } else {
            parcel.writeInt(identity.put(details));
            parcel.writeString(details.benefitLink);
            parcel.writeString(details.benefitText);
            parcel.writeString(details.title);
            parcel.writeString(details.value);
            parcel.writeString(details.benefit);
        }
    }

    /**
     * Mirrors write: the leading int is the key, and a key seen before returns the earlier
     * instance, because no strings follow it in the parcel. A reserved key means the instance is
     * still being built, and reading stops with an exception.
     */
    public static MembershipResponse.Details read(Parcel parcel, IdentityCollection identity) {
        int identityHash = parcel.readInt();
        if (identity.containsKey(identityHash)) {
            if (!identity.isReserved(identityHash)) {
                return (MembershipResponse.Details) identity.get(identityHash);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The new Details is held under a reserved slot while its strings are read, then filed
        // under the parcel's key so repeat references resolve to it.
        int reservation = identity.reserve();
        MembershipResponse.Details details = new MembershipResponse.Details();
        identity.put(reservation, details);
        details.benefitLink = parcel.readString();
        details.benefitText = parcel.readString();
        details.title = parcel.readString();
        details.value = parcel.readString();
        details.benefit = parcel.readString();
        identity.put(identityHash, details);
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MembershipResponse.Details getParcel() {
        return details$$0;
    }
}
