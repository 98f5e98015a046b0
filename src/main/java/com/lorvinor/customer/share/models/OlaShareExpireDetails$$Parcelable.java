/*
 * Converts an OlaShareExpireDetails to and from an Android Parcel by wrapping it as a Parcelable.
 * The CREATOR rebuilds the wrapper through read, and writeToParcel goes through write. read must
 * consume values in exactly the order write emits them: an identity int, the nested benefit lists,
 * then ctaText, header and text. Both static methods carry an IdentityCollection that maps integer
 * identities to instances. An object already written or read within one parcel is therefore
 * encoded as just its identity and comes back as the same instance.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class OlaShareExpireDetails$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<OlaShareExpireDetails> {
    public static final Parcelable.Creator<OlaShareExpireDetails$$Parcelable> CREATOR = new Parcelable.Creator<OlaShareExpireDetails$$Parcelable>() {
        @Override
        public OlaShareExpireDetails$$Parcelable[] newArray(int size) {
            return new OlaShareExpireDetails$$Parcelable[size];
        }

        @Override
        public OlaShareExpireDetails$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection is made for each top-level unparcel, so nothing carries over between
            // separate parcels.
            return new OlaShareExpireDetails$$Parcelable(OlaShareExpireDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }
    };
    private OlaShareExpireDetails details;

    public OlaShareExpireDetails$$Parcelable(OlaShareExpireDetails details) {
        this.details = details;
    }

    /**
     * The leading identity is read first. If that identity was already seen in this parcel, the
     * stored instance is returned without reading further, because write emitted only the int for
     * repeats.
     */
    public static OlaShareExpireDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved but unfinished identity means this object is still being built further up
            // the stack. Returning it would hand back a half-built object, so the read stops with
            // an exception instead.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaShareExpireDetails) identityMap.get(identity);
        }
        // The new instance is registered under a fresh reservation before any of its fields are
        // read, which is what lets the reserved check above detect re-entry.
        int reservation = identityMap.reserve();
        OlaShareExpireDetails details = new OlaShareExpireDetails();
        identityMap.put(reservation, details);
        // A negative count marks a null outer list, matching the -1 written by write. Each inner
        // list follows the same rule, so null inner entries survive the round trip.
        int size = parcel.readInt();
        ArrayList<ArrayList<String>> impactBenefits;
        if (size < 0) {
            impactBenefits = null;
        } else {
            impactBenefits = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                int innerSize = parcel.readInt();
                ArrayList<String> inner;
                if (innerSize < 0) {
                    inner = null;
                } else {
                    inner = new ArrayList<>(innerSize);
                    for (int i2 = 0; i2 < innerSize; i2++) {
                        inner.add(parcel.readString());
                    }
                }
                impactBenefits.add(inner);
            }
        }
        details.impactBenefits = impactBenefits;
        details.ctaText = parcel.readString();
        details.header = parcel.readString();
        details.text = parcel.readString();
        // The finished object is filed under the identity read from the parcel, so later
        // references to it in the same parcel resolve to this instance.
        identityMap.put(identity, details);
        return details;
    }

    public static void write(OlaShareExpireDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key of -1 is treated as not yet written. Any other value means this instance already
        // appears earlier in the parcel, so only its identity is emitted.
        int identity = identityMap.getKey(details);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // For impactBenefits holding [["a","b"], null], the stream after the identity is 2, 2,
        // "a", "b", -1, followed by ctaText, header and text.
        parcel.writeInt(identityMap.put(details));
        if (details.impactBenefits == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(details.impactBenefits.size());
            Iterator<ArrayList<String>> it = details.impactBenefits.iterator();
            while (it.hasNext()) {
                ArrayList<String> next = it.next();
                if (next == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(next.size());
                    Iterator<String> it2 = next.iterator();
                    while (it2.hasNext()) {
                        parcel.writeString(it2.next());
                    }
                }
            }
        }
        parcel.writeString(details.ctaText);
        parcel.writeString(details.header);
        parcel.writeString(details.text);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write, mirroring createFromParcel.
        write(this.details, parcel, flags, new IdentityCollection());
    }

    public OlaShareExpireDetails getParcel() {
        return this.details;
    }
}
