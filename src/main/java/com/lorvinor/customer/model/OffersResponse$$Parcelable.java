/*
 * Flattens an OffersResponse into an Android Parcel and rebuilds it field by field. writeToParcel
 * and CREATOR each start a fresh IdentityCollection and pass it to the static write and read
 * methods. Those two methods must visit the same fields in the same order with the same types. The
 * integer key written first lets an instance seen twice in one parcel be stored once and read back
 * as the same object.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OffersResponse$$Parcelable implements Parcelable, ParcelWrapper<OffersResponse> {
    private OffersResponse offersResponse;

    /**
     * Android finds this field by its name CREATOR to unmarshal the wrapper. Each parcel gets a
     * new identity map, so back-references resolve only within that parcel.
     */
    public static final Creator<OffersResponse$$Parcelable> CREATOR = new Creator<OffersResponse$$Parcelable>() {
        @Override
        public OffersResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new OffersResponse$$Parcelable(OffersResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public OffersResponse$$Parcelable[] newArray(int size) {
            return new OffersResponse$$Parcelable[size];
        }
    };

    public OffersResponse$$Parcelable(OffersResponse offersResponse) {
        this.offersResponse = offersResponse;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(offersResponse, parcel, flags, new IdentityCollection());
    }

    public static void write(OffersResponse offersResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an instance not yet written in this pass. Any other value means it
        // was already flattened, so only its key is written and its fields are skipped.
        int identity = identityMap.getKey(offersResponse);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers the instance and returns its new key. From here on, the field order is the
        // wire format and must match read exactly.
        parcel.writeInt(identityMap.put(offersResponse));
        parcel.writeString(offersResponse.getMoreMouponsText);
        parcel.writeString(offersResponse.referralSchemeStatus);
        parcel.writeString(offersResponse.shareFooter);
        // Booleans travel as ints: true is written as 1 and false as 0.
        parcel.writeInt(offersResponse.shareButtonEnabled ? 1 : 0);
        parcel.writeString(offersResponse.fbmContent);
        parcel.writeString(offersResponse.emailSubject);
        parcel.writeString(offersResponse.acquireCouponText);
        parcel.writeInt(offersResponse.refereeEarns);
        parcel.writeString(offersResponse.referralCode);
        parcel.writeString(offersResponse.shareText);
        parcel.writeString(offersResponse.smsContent);
        parcel.writeString(offersResponse.shareButtonLabel);
        parcel.writeString(offersResponse.text);
        parcel.writeString(offersResponse.couponAvailabilityText);
        parcel.writeInt(offersResponse.referrerEarns);
        parcel.writeString(offersResponse.requestType);
        // A null map is written as a count of -1. Otherwise the size is followed by alternating
        // key and value strings; two entries give 2, k1, v1, k2, v2. An empty map writes 0 and
        // comes back as an empty map, not null.
        if (offersResponse.referralUrls == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(offersResponse.referralUrls.size());
            for (Map.Entry<String, String> entry : offersResponse.referralUrls.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
        parcel.writeString(offersResponse.twitterContent);
        parcel.writeString(offersResponse.inviteChannelTitle);
        parcel.writeString(offersResponse.emailContent);
        parcel.writeString(offersResponse.whatsappContent);
        parcel.writeString(offersResponse.header);
        parcel.writeString(offersResponse.fbContent);
        parcel.writeString(offersResponse.status);
        // The offer list is written with Java serialization rather than field by field.
        parcel.writeSerializable(offersResponse.offersList);
    }

    @Override
    public OffersResponse getParcel() {
        return this.offersResponse;
    }

    public static OffersResponse read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is present but still reserved belongs to an object whose read has not
            // finished. Reaching it means a cycle that cannot be resolved here, so reading stops
            // with an exception.
            if (!identityMap.isReserved(identity)) {
                return (OffersResponse) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The empty instance is registered under a reserved key before its fields are read. Once
        // complete, it is stored again under the key read from the parcel.
        int reservation = identityMap.reserve();
        OffersResponse offersResponse = new OffersResponse();
        identityMap.put(reservation, offersResponse);
        offersResponse.getMoreMouponsText = parcel.readString();
        offersResponse.referralSchemeStatus = parcel.readString();
        offersResponse.shareFooter = parcel.readString();
        boolean enabled = true;
        // Any value other than 1 reads as false.
        if (parcel.readInt() != 1) {
            enabled = false;
        }
        offersResponse.shareButtonEnabled = enabled;
        offersResponse.fbmContent = parcel.readString();
        offersResponse.emailSubject = parcel.readString();
        offersResponse.acquireCouponText = parcel.readString();
        offersResponse.refereeEarns = parcel.readInt();
        offersResponse.referralCode = parcel.readString();
        offersResponse.shareText = parcel.readString();
        offersResponse.smsContent = parcel.readString();
        offersResponse.shareButtonLabel = parcel.readString();
        offersResponse.text = parcel.readString();
        offersResponse.couponAvailabilityText = parcel.readString();
        offersResponse.referrerEarns = parcel.readInt();
        offersResponse.requestType = parcel.readString();
        int count = parcel.readInt();
        // Any negative count, such as the -1 written for a null map, restores null.
        if (count < 0) {
            offersResponse.referralUrls = null;
        } else {
            offersResponse.referralUrls = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(count));
            for (int i = 0; i < count; i++) {
                String key = parcel.readString();
                offersResponse.referralUrls.put(key, parcel.readString());
            }
        }
        offersResponse.twitterContent = parcel.readString();
        offersResponse.inviteChannelTitle = parcel.readString();
        offersResponse.emailContent = parcel.readString();
        offersResponse.whatsappContent = parcel.readString();
        offersResponse.header = parcel.readString();
        offersResponse.fbContent = parcel.readString();
        offersResponse.status = parcel.readString();
        offersResponse.offersList = (ArrayList<OfferItem>) parcel.readSerializable();
        identityMap.put(identity, offersResponse);
        return offersResponse;
    }
}
