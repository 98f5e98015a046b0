/*
 * Copies a TrackRideResponse into an Android Parcel and rebuilds it, using the Parceler runtime's
 * IdentityCollection so each object is written once and then referred to by an int id.
 * writeToParcel and CREATOR.createFromParcel each start a fresh identity map and pass it to the
 * static write and read methods. The nested wrappers for SOS, soft allocation, cancellation data,
 * route and the rest receive that same map, so an instance reachable from two places comes back as
 * one instance. The parcel carries no field names, so read must consume values in exactly the
 * order write emits them. Only the fields named in write survive the trip; ride, sharePass,
 * priceDetails, gpsTrails and the other unlisted fields come back with their Java defaults.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.trackride.AddOnCardInfo;
import com.lorvinor.customer.share.models.OSRouteInfo;
import com.lorvinor.customer.share.models.OSRouteInfo$$Parcelable;
import com.lorvinor.customer.share.models.Route$$Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

import yoda.waypoints.model.WayPointsDetails;

public class TrackRideResponse$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<TrackRideResponse> {
    private TrackRideResponse trackRideResponse$$0;
    /**
     * Android looks this static field up by name to rebuild the wrapper. Each createFromParcel
     * call uses its own identity map, so ids from one parcel never resolve against objects from
     * another.
     */
    public static final Parcelable.Creator<TrackRideResponse$$Parcelable> CREATOR = new Parcelable.Creator<TrackRideResponse$$Parcelable>() {
        @Override
        public TrackRideResponse$$Parcelable createFromParcel(Parcel parcel$$2) {
            // read returns the rebuilt model, and the wrapper only holds it; callers get it back
            // through getParcel.
            return new TrackRideResponse$$Parcelable(read(parcel$$2, new org.parceler.IdentityCollection()));
        }

        @Override
        public TrackRideResponse$$Parcelable[] newArray(int size) {
            return new TrackRideResponse$$Parcelable[size];
        }
    };
    
    public TrackRideResponse$$Parcelable(TrackRideResponse trackRideResponse$$2) {
        trackRideResponse$$0 = trackRideResponse$$2;
    }
    
    @Override
    public TrackRideResponse getParcel() {
        return trackRideResponse$$0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // A new identity map for every top-level write matches the fresh map the CREATOR starts on
        // read, because ids only mean something inside a single parcel.
        write(trackRideResponse$$0, parcel$$2, flags, new org.parceler.IdentityCollection());
    }
    
    /**
     * The leading int decides the layout. If the object was already written in this pass, only its
     * existing id is emitted and no fields follow. Otherwise a new id is emitted, followed by
     * every field in a fixed order. For example, if the same nested instance is reached twice
     * while writing one response, the second occurrence costs a single int.
     */
    public static void write(TrackRideResponse trackRideResponse$$1, Parcel parcel$$3, int flags, org.parceler.IdentityCollection identityMap$$0) {
        // getKey gives -1 for an object not yet seen in this map, which selects the full write
        // below.
        int identity$$0 = identityMap$$0.getKey(trackRideResponse$$1);
        if (identity$$0 != -1) {
            parcel$$3.writeInt(identity$$0);
        } else {
            // put registers the object and returns its new id. Writing that id first lets read key
            // the rebuilt instance under the same number.
            parcel$$3.writeInt(identityMap$$0.put(trackRideResponse$$1));
            parcel$$3.writeString(trackRideResponse$$1.crossSellButtonText);
            // Booleans go out as 1 or 0, and read treats only 1 as true, so this pairing must stay
            // symmetric.
            parcel$$3.writeInt(trackRideResponse$$1.enableDonationUpsell ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.authFailureCTA);
            parcel$$3.writeInt(trackRideResponse$$1.cancellationCharges);
            parcel$$3.writeString(trackRideResponse$$1.reason);
            // writeParcelable records the concrete class name before the data, so readParcelable
            // can find its creator. These values use their own Parcelable code and never enter the
            // identity map.
            parcel$$3.writeParcelable(trackRideResponse$$1.booking, flags);
            parcel$$3.writeString(trackRideResponse$$1.notificationTitle);
            parcel$$3.writeString(trackRideResponse$$1.bannerType);
            parcel$$3.writeParcelable(trackRideResponse$$1.countryDetails, flags);
            parcel$$3.writeString(trackRideResponse$$1.cancellationNote);
            parcel$$3.writeInt(trackRideResponse$$1.isForceLogout ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.isFreeUpgrade ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.dropAddress);
            parcel$$3.writeString(trackRideResponse$$1.corpExpenseCode);
            parcel$$3.writeDouble(trackRideResponse$$1.pickupLat);
            parcel$$3.writeInt(trackRideResponse$$1.emergencyNumberVerified ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.authProgressText);
            // Nested Parceler types get the same identityMap$$0, so their ids share one numbering
            // with this object's id.
            SosEmergencyResponse$$Parcelable.write(trackRideResponse$$1.sos, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeInt(trackRideResponse$$1.showSelectProTip ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.continueRetry ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.bookingStatus);
            parcel$$3.writeDouble(trackRideResponse$$1.pickupLng);
            parcel$$3.writeString(trackRideResponse$$1.authFailureHeader);
            parcel$$3.writeString(trackRideResponse$$1.text);
            parcel$$3.writeString(trackRideResponse$$1.selectCancellationFeeText);
            parcel$$3.writeString(trackRideResponse$$1.bookingCategoryType);
            // nextCallAfter is a boxed Integer, so a marker comes first: -1 means null, and 1
            // means a value follows. For example, 30 is written as the ints 1 then 30, and null as
            // just -1.
            if (trackRideResponse$$1.nextCallAfter == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(trackRideResponse$$1.nextCallAfter);
            }
            // A null rideLaterCardInfo is passed straight to the nested writer, which gets the
            // first say on how it is encoded.
            TrackRideResponse$RideLaterCardInfo$$Parcelable.write(trackRideResponse$$1.rideLaterCardInfo, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeString(trackRideResponse$$1.ctaText);
            parcel$$3.writeInt(trackRideResponse$$1.islean ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.rechargeText);
            parcel$$3.writeInt(trackRideResponse$$1.isPlayEnable ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.appCategoryType);
            SoftAllocationInfo$$Parcelable.write(trackRideResponse$$1.softAllocationInfo, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeString(trackRideResponse$$1.cancellationFeeText);
            parcel$$3.writeInt(trackRideResponse$$1.zonal ? 1 : 0);
            // Lists are written as a size followed by the elements, or as -1 for null. Three cards
            // give 3 and then three parcelables. An empty list gives 0 and reads back as an empty
            // ArrayList, not null.
            List<AddOnCardInfo> cardList$$0 = trackRideResponse$$1.cardList;
            if (cardList$$0 == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(cardList$$0.size());
                for (AddOnCardInfo addOnCardInfo$$0 : trackRideResponse$$1.cardList) {
                    parcel$$3.writeParcelable(addOnCardInfo$$0, flags);
                }
            }
            parcel$$3.writeString(trackRideResponse$$1.categoryType);
            parcel$$3.writeString(trackRideResponse$$1.freeUpgradeText);
            parcel$$3.writeString(trackRideResponse$$1.crossSellCategoryId);
            parcel$$3.writeString(trackRideResponse$$1.watingMessage);
            parcel$$3.writeInt(trackRideResponse$$1.insideZone ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.msgIDCode);
            parcel$$3.writeString(trackRideResponse$$1.pickupAddress);
            // maxCancellationTime and bookingCreatedAt are longs, written with writeLong. Using
            // writeInt here would misalign every later value on read.
            parcel$$3.writeLong(trackRideResponse$$1.maxCancellationTime);
            parcel$$3.writeParcelable(trackRideResponse$$1.paymentCardInfo, flags);
            parcel$$3.writeInt(trackRideResponse$$1.allocatedEta);
            parcel$$3.writeString(trackRideResponse$$1.header);
            parcel$$3.writeInt(trackRideResponse$$1.isHotspotV2 ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.notificationActionName);
            parcel$$3.writeInt(trackRideResponse$$1.ispeak ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.status);
            parcel$$3.writeString(trackRideResponse$$1.departureTime);
            TrackRideResponse$CancellationData$$Parcelable.write(trackRideResponse$$1.cancellationData, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeInt(trackRideResponse$$1.showCabPathText ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.stamp);
            parcel$$3.writeString(trackRideResponse$$1.promotionalMessage);
            parcel$$3.writeString(trackRideResponse$$1.title);
            parcel$$3.writeInt(trackRideResponse$$1.voucherCount);
            Navigation$$Parcelable.write(trackRideResponse$$1.navigationInfo, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeString(trackRideResponse$$1.booking_id);
            parcel$$3.writeLong(trackRideResponse$$1.bookingCreatedAt);
            Duration$$Parcelable.write(trackRideResponse$$1.duration, parcel$$3, flags, identityMap$$0);
            SoftAllocationInfoFtux$$Parcelable.write(trackRideResponse$$1.softAllocationInfoFtux, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeString(trackRideResponse$$1.sosUrl);
            parcel$$3.writeString(trackRideResponse$$1.defaultDriverImage);
            parcel$$3.writeString(trackRideResponse$$1.corpRideComment);
            parcel$$3.writeInt(trackRideResponse$$1.gpsEnabled ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.cancelReason);
            parcel$$3.writeString(trackRideResponse$$1.driverAppOfflineText);
            parcel$$3.writeString(trackRideResponse$$1.cancelKey);
            parcel$$3.writeInt(trackRideResponse$$1.canAddCoupon ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.rechargeScreen ? 1 : 0);
            // Waypoints use the same count-or--1 layout as cardList. Each element goes through
            // OSRouteInfo's writer with the shared map, so a route object that appears twice keeps
            // its identity.
            List<OSRouteInfo> cabWaypoints$$0 = trackRideResponse$$1.cabWaypoints;
            if (cabWaypoints$$0 == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(cabWaypoints$$0.size());
                for (OSRouteInfo oSRouteInfo$$0 : trackRideResponse$$1.cabWaypoints) {
                    OSRouteInfo$$Parcelable.write(oSRouteInfo$$0, parcel$$3, flags, identityMap$$0);
                }
            }
            // Stored with Java serialization instead of Parceler, so these elements bypass the
            // identity map. Every WayPointsDetails must be Serializable, or
            // Parcel.writeSerializable throws a RuntimeException. A null list is written and read
            // back as null.
            parcel$$3.writeSerializable(trackRideResponse$$1.wayPointsDetails);
            parcel$$3.writeInt(trackRideResponse$$1.stateId);
            parcel$$3.writeString(trackRideResponse$$1.notificationMessage);
            parcel$$3.writeParcelable(trackRideResponse$$1.retryDetails, flags);
            parcel$$3.writeString(trackRideResponse$$1.corpRideReason);
            parcel$$3.writeInt(trackRideResponse$$1.billing_flow ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.foodPandaAvailable ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.hideActionItem ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.numberOfSeats);
            // mExpressRoute is written through Route's Parceler writer rather than
            // writeParcelable, so it also takes part in the shared id numbering.
            Route$$Parcelable.write(trackRideResponse$$1.mExpressRoute, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeInt(trackRideResponse$$1.tripFare);
            parcel$$3.writeInt(trackRideResponse$$1.isCorpRide ? 1 : 0);
            DriverCacheDetails$$Parcelable.write(trackRideResponse$$1.mDriverCacheDetails, parcel$$3, flags, identityMap$$0);
            parcel$$3.writeInt(trackRideResponse$$1.isWiFiEnable ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.bookNotifyv2 ? 1 : 0);
            parcel$$3.writeInt(trackRideResponse$$1.enableRetry ? 1 : 0);
            parcel$$3.writeString(trackRideResponse$$1.categoryId);
            parcel$$3.writeParcelable(trackRideResponse$$1.stockOutDetails, flags);
            parcel$$3.writeString(trackRideResponse$$1.authFailureText);
        }
    }
    
    /**
     * Reverses write. The first int is checked against the map; a known, finished id returns the
     * earlier instance with nothing more read. Otherwise a slot is reserved, the empty object is
     * placed in it, and the fields are read in write's order. At the end the object is also stored
     * under the id taken from the parcel.
     */
    public static TrackRideResponse read(Parcel parcel$$4, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved id whose object is not yet complete means the stream points back into
            // something still being built. Parceler throws ParcelerRuntimeException rather than
            // hand back a half-filled object.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TrackRideResponse) identityMap$$1.get(identity$$1);
        }
        // The empty instance is registered right after reserving its slot and before any field is
        // read. That way a nested value that refers back to this response can find it while this
        // response is still being filled.
        int id$$0 = identityMap$$1.reserve();
        // The rebuild relies on TrackRideResponse's implicit no-argument constructor and on its
        // fields being assignable from this package.
        TrackRideResponse trackRideResponse$$3 = new TrackRideResponse();
        identityMap$$1.put(id$$0, trackRideResponse$$3);
        trackRideResponse$$3.crossSellButtonText = parcel$$4.readString();
        trackRideResponse$$3.enableDonationUpsell = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.authFailureCTA = parcel$$4.readString();
        trackRideResponse$$3.cancellationCharges = parcel$$4.readInt();
        trackRideResponse$$3.reason = parcel$$4.readString();
        // The TrackBooking class loader is handed to readParcelable so it can load the class name
        // that writeParcelable recorded.
        trackRideResponse$$3.booking = parcel$$4.readParcelable(TrackBooking.class.getClassLoader());
        trackRideResponse$$3.notificationTitle = parcel$$4.readString();
        trackRideResponse$$3.bannerType = parcel$$4.readString();
        trackRideResponse$$3.countryDetails = parcel$$4.readParcelable(CountryDetails.class.getClassLoader());
        trackRideResponse$$3.cancellationNote = parcel$$4.readString();
        trackRideResponse$$3.isForceLogout = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.isFreeUpgrade = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.dropAddress = parcel$$4.readString();
        trackRideResponse$$3.corpExpenseCode = parcel$$4.readString();
        trackRideResponse$$3.pickupLat = parcel$$4.readDouble();
        trackRideResponse$$3.emergencyNumberVerified = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.authProgressText = parcel$$4.readString();
        trackRideResponse$$3.sos = SosEmergencyResponse$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.showSelectProTip = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.continueRetry = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.bookingStatus = parcel$$4.readString();
        trackRideResponse$$3.pickupLng = parcel$$4.readDouble();
        trackRideResponse$$3.authFailureHeader = parcel$$4.readString();
        trackRideResponse$$3.text = parcel$$4.readString();
        trackRideResponse$$3.selectCancellationFeeText = parcel$$4.readString();
        trackRideResponse$$3.bookingCategoryType = parcel$$4.readString();
        int int$$6 = parcel$$4.readInt();
        // A negative marker restores null; otherwise the following int is the value. This consumes
        // one or two ints, exactly as write produced them.
        trackRideResponse$$3.nextCallAfter = (int$$6 < 0) ? null : parcel$$4.readInt();
        trackRideResponse$$3.rideLaterCardInfo = TrackRideResponse$RideLaterCardInfo$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.ctaText = parcel$$4.readString();
        trackRideResponse$$3.islean = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.rechargeText = parcel$$4.readString();
        trackRideResponse$$3.isPlayEnable = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.appCategoryType = parcel$$4.readString();
        trackRideResponse$$3.softAllocationInfo = SoftAllocationInfo$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.cancellationFeeText = parcel$$4.readString();
        trackRideResponse$$3.zonal = (parcel$$4.readInt() == 1);
        int int$$8 = parcel$$4.readInt();
        List<AddOnCardInfo> list$$0;
        // A negative count stands for a null list. Zero gives an empty list, and the loop below
        // then reads nothing.
        if (int$$8 < 0) {
            list$$0 = null;
        } else {
            // The ArrayList is sized from the stored count, so it needs no growth while the
            // elements are added.
            list$$0 = new ArrayList<AddOnCardInfo>(int$$8);
            for (int int$$9 = 0; int$$9 < int$$8; int$$9++) {
                AddOnCardInfo addOnCardInfo$$1 = parcel$$4.readParcelable(AddOnCardInfo.class.getClassLoader());
                list$$0.add(addOnCardInfo$$1);
            }
        }
        trackRideResponse$$3.cardList = list$$0;
        trackRideResponse$$3.categoryType = parcel$$4.readString();
        trackRideResponse$$3.freeUpgradeText = parcel$$4.readString();
        trackRideResponse$$3.crossSellCategoryId = parcel$$4.readString();
        trackRideResponse$$3.watingMessage = parcel$$4.readString();
        trackRideResponse$$3.insideZone = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.msgIDCode = parcel$$4.readString();
        trackRideResponse$$3.pickupAddress = parcel$$4.readString();
        trackRideResponse$$3.maxCancellationTime = parcel$$4.readLong();
        trackRideResponse$$3.paymentCardInfo = parcel$$4.readParcelable(yoda.rearch.models.track.PaymentCardInfo.class.getClassLoader());
        trackRideResponse$$3.allocatedEta = parcel$$4.readInt();
        trackRideResponse$$3.header = parcel$$4.readString();
        trackRideResponse$$3.isHotspotV2 = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.notificationActionName = parcel$$4.readString();
        trackRideResponse$$3.ispeak = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.status = parcel$$4.readString();
        trackRideResponse$$3.departureTime = parcel$$4.readString();
        trackRideResponse$$3.cancellationData = TrackRideResponse$CancellationData$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.showCabPathText = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.stamp = parcel$$4.readString();
        trackRideResponse$$3.promotionalMessage = parcel$$4.readString();
        trackRideResponse$$3.title = parcel$$4.readString();
        trackRideResponse$$3.voucherCount = parcel$$4.readInt();
        trackRideResponse$$3.navigationInfo = Navigation$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.booking_id = parcel$$4.readString();
        trackRideResponse$$3.bookingCreatedAt = parcel$$4.readLong();
        trackRideResponse$$3.duration = Duration$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.softAllocationInfoFtux = SoftAllocationInfoFtux$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.sosUrl = parcel$$4.readString();
        trackRideResponse$$3.defaultDriverImage = parcel$$4.readString();
        trackRideResponse$$3.corpRideComment = parcel$$4.readString();
        trackRideResponse$$3.gpsEnabled = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.cancelReason = parcel$$4.readString();
        trackRideResponse$$3.driverAppOfflineText = parcel$$4.readString();
        trackRideResponse$$3.cancelKey = parcel$$4.readString();
        trackRideResponse$$3.canAddCoupon = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.rechargeScreen = (parcel$$4.readInt() == 1);
        int int$$10 = parcel$$4.readInt();
        ArrayList<OSRouteInfo> list$$1;
        if (int$$10 < 0) {
            list$$1 = null;
        } else {
            list$$1 = new ArrayList<OSRouteInfo>(int$$10);
            for (int int$$11 = 0; int$$11 < int$$10; int$$11++) {
                OSRouteInfo oSRouteInfo$$1 = OSRouteInfo$$Parcelable.read(parcel$$4, identityMap$$1);
                list$$1.add(oSRouteInfo$$1);
            }
        }
        trackRideResponse$$3.cabWaypoints = list$$1;
        // readSerializable hands back the list that writeSerializable stored, and the cast relies
        // on the field's ArrayList type.
        trackRideResponse$$3.wayPointsDetails = (ArrayList<WayPointsDetails>) parcel$$4.readSerializable();
        trackRideResponse$$3.stateId = parcel$$4.readInt();
        trackRideResponse$$3.notificationMessage = parcel$$4.readString();
        trackRideResponse$$3.retryDetails = parcel$$4.readParcelable(yoda.booking.model.RetryDetails.class.getClassLoader());
        trackRideResponse$$3.corpRideReason = parcel$$4.readString();
        trackRideResponse$$3.billing_flow = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.foodPandaAvailable = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.hideActionItem = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.numberOfSeats = parcel$$4.readInt();
        trackRideResponse$$3.mExpressRoute = Route$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.tripFare = parcel$$4.readInt();
        trackRideResponse$$3.isCorpRide = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.mDriverCacheDetails = DriverCacheDetails$$Parcelable.read(parcel$$4, identityMap$$1);
        trackRideResponse$$3.isWiFiEnable = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.bookNotifyv2 = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.enableRetry = (parcel$$4.readInt() == 1);
        trackRideResponse$$3.categoryId = parcel$$4.readString();
        trackRideResponse$$3.stockOutDetails = parcel$$4.readParcelable(yoda.booking.model.StockOutDetails.class.getClassLoader());
        trackRideResponse$$3.authFailureText = parcel$$4.readString();
        // Also recording the object under the id read from the parcel lets any later
        // back-reference carrying that id return this instance.
        identityMap$$1.put(identity$$1, trackRideResponse$$3);
        return trackRideResponse$$3;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
