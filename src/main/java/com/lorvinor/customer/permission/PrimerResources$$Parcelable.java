/*
 * Serializes PrimerResources to and from an Android Parcel through the Parceler ParcelWrapper
 * contract. The wrapper holds one instance; writeToParcel and CREATOR each start a fresh
 * IdentityCollection. The static write and read pass it down to the CTA-text and PrimerItem
 * serializers so an object met twice is written once and read back as the same instance. read must
 * consume values in exactly the order write produced them: identity, CTA texts, map size, then key
 * and item pairs.
 */
package com.lorvinor.customer.permission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class PrimerResources$$Parcelable
        implements Parcelable, ParcelWrapper<com.lorvinor.customer.permission.PrimerResources> {

    private com.lorvinor.customer.permission.PrimerResources primerResources$$0;

    public PrimerResources$$Parcelable(com.lorvinor.customer.permission.PrimerResources primerResources$$2) {
        primerResources$$0 = primerResources$$2;
    }

    /**
     * Called by the framework to rebuild the wrapper; each call decodes with its own identity map,
     * so identities never carry over between parcels.
     */
    public static final Parcelable.Creator<com.lorvinor.customer.permission.PrimerResources$$Parcelable> CREATOR
            = new Parcelable.Creator<com.lorvinor.customer.permission.PrimerResources$$Parcelable>() {
        @Override
        public com.lorvinor.customer.permission.PrimerResources$$Parcelable createFromParcel(Parcel parcel) {
            return new com.lorvinor.customer.permission.PrimerResources$$Parcelable(read(parcel,
                    new org.parceler.IdentityCollection()));
        }

        @Override
        public com.lorvinor.customer.permission.PrimerResources$$Parcelable[] newArray(int size) {
            return new com.lorvinor.customer.permission.PrimerResources$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(primerResources$$0, parcel, i, new org.parceler.IdentityCollection());
    }

    public static void write(com.lorvinor.customer.permission.PrimerResources
                                     primerResources$$1, Parcel parcel, int i,
                             org.parceler.IdentityCollection identityMap) {
        // An instance already in the identity map is written as its identity alone; a new one is
        // registered, and the integer put returns is written before its fields.
        int identity = identityMap.getKey(primerResources$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(primerResources$$1));
            com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable.write(primerResources$$1.ctaTexts,
                    parcel, i, identityMap);
            // A null map is written as size -1, which read turns back into null; an empty map
            // writes 0 and no entries.
            if (primerResources$$1.resourceMap == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(primerResources$$1.resourceMap.size());
                java.util.Iterator<Map.Entry<String, com.lorvinor.customer.permission.PrimerItem>> iterator1 = primerResources$$1.resourceMap.entrySet().iterator();
                while (iterator1.hasNext()) {
                    java.util.Map.Entry<String, com.lorvinor.customer.permission.PrimerItem> entry$$1 = iterator1.next();
                    parcel.writeString(entry$$1.getKey());
                    com.lorvinor.customer.permission.PrimerItem$$Parcelable.write(entry$$1.getValue(),
                            parcel, i, identityMap);
                }
            }
        }
    }

    public static com.lorvinor.customer.permission.PrimerResources read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An identity already seen returns the earlier instance; one still reserved means it is
        // being built, so the reference loops back and reading stops with an exception.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.lorvinor.customer.permission.PrimerResources) identityMap.get(identity);
            }
        }
        int key = identityMap.reserve();
        PrimerResources primerResources$$2 = new com.lorvinor.customer.permission.PrimerResources();
        identityMap.put(key, primerResources$$2);
        primerResources$$2.ctaTexts = com.lorvinor.customer.model.permission.PermissionCtaTexts$$Parcelable.read(parcel, identityMap);
        // Any negative size means null; otherwise the HashMap is presized with Parceler's MapsUtil
        // for size entries.
        int size = parcel.readInt();
        Map<String, com.lorvinor.customer.permission.PrimerItem> map;
        if (size < 0) {
            map = null;
        } else {
            map = new HashMap<String, com.lorvinor.customer.permission.PrimerItem>(org.parceler.MapsUtil.initialHashMapCapacity(size));
            for (int i = 0; i < size; i++) {
                String key$$1 = parcel.readString();
                map.put(key$$1, PrimerItem$$Parcelable.read(parcel, identityMap));
            }
        }
        primerResources$$2.resourceMap = map;
        // Registers the finished instance under the identity read from the parcel, so later
        // references to it resolve through the map.
        identityMap.put(identity, primerResources$$2);
        return primerResources$$2;
    }

    @Override
    public com.lorvinor.customer.permission.PrimerResources getParcel() {
        return primerResources$$0;
    }
}
