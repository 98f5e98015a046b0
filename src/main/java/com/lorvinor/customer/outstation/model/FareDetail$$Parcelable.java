/*
 * Parcels a FareDetail tree for Android. For a new instance, write emits an int key followed by
 * fareSubText, titleText, showBold, fareText, the subFareDetail list, the bulletTextList,
 * fareValue and isCoupon, and read consumes exactly that sequence. subFareDetail elements recurse
 * through the same write and read with the shared IdentityCollection, so nested rows of any depth
 * travel in one parcel. An instance met again is written as its key only and read back as the same
 * object.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FareDetail$$Parcelable implements Parcelable, ParcelWrapper<FareDetail> {
    public static final Parcelable.Creator<FareDetail$$Parcelable> CREATOR = new Creator<FareDetail$$Parcelable>() {
        @Override
        public FareDetail$$Parcelable createFromParcel(Parcel parcel) {
            return new FareDetail$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public FareDetail$$Parcelable[] newArray(int size) {
            return new FareDetail$$Parcelable[size];
        }
    };

    private FareDetail fareDetail;

    public FareDetail$$Parcelable(FareDetail fareDetail) {
        this.fareDetail = fareDetail;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(fareDetail, parcel, flags, new IdentityCollection());
    }

    public static void write(FareDetail fareDetail, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(fareDetail);

        // A known key ends the record here. That is what stops recursion when a row appears again
        // in its own subFareDetail.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(fareDetail));
            parcel.writeString(fareDetail.fareSubText);
            parcel.writeString(fareDetail.titleText);
            // showBold is stored as 1 or 0.
            parcel.writeInt(fareDetail.showBold ? 1 : 0);
            parcel.writeString(fareDetail.fareText);

            // A null list writes -1; an empty list writes 0 and reads back as empty.
            if (fareDetail.subFareDetail == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(fareDetail.subFareDetail.size());

                for (FareDetail fareDetail$$0 : fareDetail.subFareDetail) {
                    // Depth-first: a child's whole record, including its own children, is written
                    // before the next sibling.
                    write(fareDetail$$0, parcel, flags, identityCollection);
                }
            }

            if (fareDetail.bulletTextList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(fareDetail.bulletTextList.size());

                for (String bulletTextList$$0 : fareDetail.bulletTextList) {
                    parcel.writeString(bulletTextList$$0);
                }
            }

            parcel.writeString(fareDetail.fareValue);
            // isCoupon has no JSON name but is still parcelled, so it survives the round trip.
            parcel.writeInt(fareDetail.isCoupon ? 1 : 0);
        }
    }

    public static FareDetail read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();

        if (identityCollection.containsKey(identity)) {
            // A reserved key belongs to a row still being read, so deserialization stops with an
            // exception.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            return (FareDetail) identityCollection.get(identity);
        }

        FareDetail fareDetail = new FareDetail();
        // The row is registered under a reserved key before its children are read, and under the
        // parcel's key at the end.
        int identity$$0 = identityCollection.reserve();

        identityCollection.put(identity$$0, fareDetail);

        fareDetail.fareSubText = parcel.readString();
        fareDetail.titleText = parcel.readString();
        fareDetail.showBold = parcel.readInt() == 1;
        fareDetail.fareText = parcel.readString();

        int length$$0 = parcel.readInt();
        List<FareDetail> subFareDetail;

        if (length$$0 < 0) {
            subFareDetail = null;
        } else {
            subFareDetail = new ArrayList<FareDetail>(length$$0);

            for (int i$$0 = 0; i$$0 < length$$0; i$$0++) {
                // The recursive read consumes the child's full record before the next element.
                subFareDetail.add(read(parcel, identityCollection));
            }
        }

        fareDetail.subFareDetail = subFareDetail;

        int length$$1 = parcel.readInt();
        List<String> bulletTextList;

        if (length$$1 < 0) {
            bulletTextList = null;
        } else {
            bulletTextList = new ArrayList<String>(length$$1);

            for (int i$$1 = 0; i$$1 < length$$1; i$$1++) {
                bulletTextList.add(parcel.readString());
            }
        }

        fareDetail.bulletTextList = bulletTextList;
        fareDetail.fareValue = parcel.readString();
        // Anything other than 1 reads as false.
        fareDetail.isCoupon = parcel.readInt() == 1;

        identityCollection.put(identity, fareDetail);

        return fareDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public FareDetail getParcel() {
        return fareDetail;
    }
}
