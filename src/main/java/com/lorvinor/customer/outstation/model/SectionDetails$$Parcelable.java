/*
 * Parcels a SectionDetails, whose title and coupon are followed by a list of lists of FareDetail.
 * Writing goes title, then the coupon through SectionDetails$Coupon$$Parcelable.write, then the
 * outer count and, for each inner list, its count and its entries via FareDetail$$Parcelable. read
 * walks the same sequence with one shared IdentityCollection, which is what lets the nested calls
 * recognise an instance written twice in one pass. Both list levels are always rebuilt as
 * ArrayList.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class SectionDetails$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<SectionDetails> {
    public static final SectionDetails$$Parcelable.Creator<SectionDetails$$Parcelable> CREATOR = new Creator<SectionDetails$$Parcelable>() {
        public SectionDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new SectionDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SectionDetails$$Parcelable[] newArray(int size) {
            return new SectionDetails$$Parcelable[size];
        }
    };
    private SectionDetails wrapped;

    public SectionDetails$$Parcelable(SectionDetails visiting) {
        wrapped = visiting;
    }

    public static SectionDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A reserved identity means the reader has returned to a SectionDetails whose fields are
        // still being filled, so the code throws rather than returning a partial object.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SectionDetails) identityMap.get(identity);
        }
        int reservedIdentity = identityMap.reserve();
        SectionDetails sectionDetails = new SectionDetails();
        identityMap.put(reservedIdentity, sectionDetails);
        sectionDetails.sectionTitle = parcel.readString();
        sectionDetails.couponInfo = SectionDetails$Coupon$$Parcelable.read(parcel, identityMap);
        int count = parcel.readInt();
        // A count of -1 marks a null outer list; the loop below then runs zero times, so list
        // stays null and is never dereferenced. Example: details [[a, b], null] is written as 2,
        // 2, a, b, -1 and read back as a two-element list whose second entry is null.
        List list = count >= 0 ? new ArrayList(count) : null;
        sectionDetails.sectionDetails = list;
        int i = 0;
        while (i < count) {
            List list2;
            int count2 = parcel.readInt();
            // The same -1 convention applies one level down, so a null inner list is stored as
            // null in the outer list rather than as an empty one.
            if (count2 >= 0) {
                List arrayList = new ArrayList(count2);
                for (int i2 = 0; i2 < count2; i2++) {
                    arrayList.add(FareDetail$$Parcelable.read(parcel, identityMap));
                }
                list2 = arrayList;
            } else {
                list2 = null;
            }
            list.add(list2);
            i++;
        }
        identityMap.put(identity, sectionDetails);
        return sectionDetails;
    }

    public static void write(SectionDetails sectionDetails, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(sectionDetails);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(sectionDetails));
        parcel.writeString(sectionDetails.sectionTitle);
        SectionDetails$Coupon$$Parcelable.write(sectionDetails.couponInfo, parcel, flags, identityMap);
        // This early return is correct only because the nested lists are the last thing written;
        // any field added after them would also have to be written before this return.
        if (sectionDetails.sectionDetails == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(sectionDetails.sectionDetails.size());
        for (List<FareDetail> list : sectionDetails.sectionDetails) {
            if (list == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(list.size());
                for (FareDetail fareDetail : list) {
                    FareDetail$$Parcelable.write(fareDetail, parcel, flags, identityMap);
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrapped, parcel, flags, new IdentityCollection());
    }

    public SectionDetails getParcel() {
        return wrapped;
    }
}
