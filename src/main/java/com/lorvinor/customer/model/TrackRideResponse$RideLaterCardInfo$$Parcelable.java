/*
 * Copies a TrackRideResponse.RideLaterCardInfo to and from a Parcel. The layout is three strings
 * followed by a count-prefixed list of PaymentStatusInfo.ContentInfo. Each list element goes
 * through ContentInfo's Parceler wrapper with the caller's identity map, so shared content entries
 * keep their identity across the round trip. writeToParcel and CREATOR start a fresh map only when
 * this wrapper is parceled on its own. Read must consume the id, ctaUrl, ctaText, header and the
 * list in exactly that order.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.payments.models.PaymentStatusInfo;
import com.lorvinor.customer.payments.models.PaymentStatusInfo$ContentInfo$$Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;

public class TrackRideResponse$RideLaterCardInfo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<TrackRideResponse.RideLaterCardInfo> {
    private TrackRideResponse.RideLaterCardInfo rideLaterCardInfo$$3;
    public static final Parcelable.Creator<TrackRideResponse$RideLaterCardInfo$$Parcelable> CREATOR = new Parcelable.Creator<TrackRideResponse$RideLaterCardInfo$$Parcelable>() {
        @Override
        public TrackRideResponse$RideLaterCardInfo$$Parcelable createFromParcel(Parcel parcel$$11) {
            return new TrackRideResponse$RideLaterCardInfo$$Parcelable(read(parcel$$11, new org.parceler.IdentityCollection()));
        }

        @Override
        public TrackRideResponse$RideLaterCardInfo$$Parcelable[] newArray(int size) {
            return new TrackRideResponse$RideLaterCardInfo$$Parcelable[size];
        }
    };
    
    public TrackRideResponse$RideLaterCardInfo$$Parcelable(TrackRideResponse.RideLaterCardInfo rideLaterCardInfo$$5) {
        rideLaterCardInfo$$3 = rideLaterCardInfo$$5;
    }
    
    @Override
    public TrackRideResponse.RideLaterCardInfo getParcel() {
        return rideLaterCardInfo$$3;
    }
    
    @Override
    public void writeToParcel(Parcel parcel$$11, int flags) {
        // Ids only make sense within one parcel, so a standalone write begins its own map.
        write(rideLaterCardInfo$$3, parcel$$11, flags, new org.parceler.IdentityCollection());
    }
    
    /**
     * The first int is the existing id for an already-written instance, with nothing else
     * following. For a new instance it is a fresh id, followed by the strings and the list.
     */
    public static void write(TrackRideResponse.RideLaterCardInfo rideLaterCardInfo$$4, Parcel parcel$$12, int flags, org.parceler.IdentityCollection identityMap$$6) {
        int identity$$6 = identityMap$$6.getKey(rideLaterCardInfo$$4);
        if (identity$$6 != -1) {
            parcel$$12.writeInt(identity$$6);
        } else {
            parcel$$12.writeInt(identityMap$$6.put(rideLaterCardInfo$$4));
            parcel$$12.writeString(rideLaterCardInfo$$4.ctaUrl);
            parcel$$12.writeString(rideLaterCardInfo$$4.ctaText);
            parcel$$12.writeString(rideLaterCardInfo$$4.header);
            // A null list is written as -1. A non-null list is written as its size and then each
            // element, so an empty list is 0 with no elements and reads back as an empty, non-null
            // list.
            if (rideLaterCardInfo$$4.pointsContentList == null) {
                parcel$$12.writeInt(-1);
            } else {
                parcel$$12.writeInt(rideLaterCardInfo$$4.pointsContentList.size());
                for (PaymentStatusInfo.ContentInfo contentInfo$$1 : rideLaterCardInfo$$4.pointsContentList) {
                    // Passing identityMap$$6 on means a ContentInfo also reachable elsewhere in
                    // the same parcel is written once and referenced afterwards.
                    PaymentStatusInfo$ContentInfo$$Parcelable.write(contentInfo$$1, parcel$$12, flags, identityMap$$6);
                }
            }
        }
    }
    
    /**
     * Mirrors write. A known, finished id returns the stored instance; otherwise a new
     * RideLaterCardInfo is built field by field. For example, the stream id, "url", "text", "hdr",
     * 2, item, item yields three strings and a two-entry list.
     */
    public static TrackRideResponse.RideLaterCardInfo read(Parcel parcel$$13, org.parceler.IdentityCollection identityMap$$7) {
        int identity$$7 = parcel$$13.readInt();
        if (identityMap$$7.containsKey(identity$$7)) {
            if (identityMap$$7.isReserved(identity$$7)) {
                // Hitting a reserved id means a referenced object is still under construction, so
                // Parceler aborts the read.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TrackRideResponse.RideLaterCardInfo) identityMap$$7.get(identity$$7);
        }
        // Registering the empty instance before reading lets nested ContentInfo reads that point
        // back to it find this object.
        int id$$6 = identityMap$$7.reserve();
        TrackRideResponse.RideLaterCardInfo rideLaterCardInfo$$7 = new TrackRideResponse.RideLaterCardInfo();
        identityMap$$7.put(id$$6, rideLaterCardInfo$$7);
        rideLaterCardInfo$$7.ctaUrl = parcel$$13.readString();
        rideLaterCardInfo$$7.ctaText = parcel$$13.readString();
        rideLaterCardInfo$$7.header = parcel$$13.readString();
        // This count follows the same convention write uses: negative means null, and any other
        // value is the number of ContentInfo entries to read.
        int int$$8 = parcel$$13.readInt();
        ArrayList<PaymentStatusInfo.ContentInfo> list$$0;
        if (int$$8 < 0) {
            list$$0 = null;
        } else {
            list$$0 = new ArrayList<PaymentStatusInfo.ContentInfo>(int$$8);
            for (int int$$9 = 0; int$$9 < int$$8; int$$9++) {
                PaymentStatusInfo.ContentInfo contentInfo$$3 = PaymentStatusInfo$ContentInfo$$Parcelable.read(parcel$$13, identityMap$$7);
                list$$0.add(contentInfo$$3);
            }
        }
        rideLaterCardInfo$$7.pointsContentList = list$$0;
        // Registering the result under the parcel's id makes later references with that id return
        // this same object.
        identityMap$$7.put(identity$$7, rideLaterCardInfo$$7);
        return rideLaterCardInfo$$7;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
