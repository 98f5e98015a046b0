/*
 * Flattens an OlaShareRideCost into an Android Parcel and rebuilds it from one, using Parceler's
 * identity scheme so that each instance is written only once per write. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection. They pass it down through write
 * and read, including the nested calls for the BillingInfo, OverPolyLine and
 * OlaSharePassConfirmationDetails fields, so shared instances are tracked across the whole object
 * graph. read must consume values in exactly the order write produces them, so adding, removing or
 * reordering a field means changing both methods together.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.confirmation.model.BillingInfo$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

/**
 * The model class itself declares no Parcelable, so Android handles this wrapper, which carries
 * one OlaShareRideCost.
 */
public class OlaShareRideCost$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<OlaShareRideCost> {
    private OlaShareRideCost olaShareRideCost;

    /**
     * Android recreates the wrapper through this static field, and each decode gets its own new
     * identity map.
     */
    public static final Creator<OlaShareRideCost$$Parcelable> CREATOR = new Creator<OlaShareRideCost$$Parcelable>() {
        @Override
        public OlaShareRideCost$$Parcelable createFromParcel(Parcel parcel) {
            return new OlaShareRideCost$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public OlaShareRideCost$$Parcelable[] newArray(int size) {
            return new OlaShareRideCost$$Parcelable[size];
        }
    };

    public OlaShareRideCost$$Parcelable(OlaShareRideCost cost) {
        olaShareRideCost = cost;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new map per call means repeated instances are only collapsed within this one write,
        // not across separate parcels.
        write(olaShareRideCost, parcel, flags, new IdentityCollection());
    }

    /**
     * Nested writes share identityMap. If mBillingInfo and mRateCardInfo hold the same
     * BillingInfo, the second write emits only that BillingInfo's key, and read hands the same
     * instance back to both fields.
     */
    public static void write(OlaShareRideCost rideCost, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is stored only as its identity.
        int identity = identityMap.getKey(rideCost);
        // The code treats -1 as "not yet written"; any other key means this instance's fields are
        // already earlier in this parcel.
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(rideCost));
            parcel.writeString(rideCost.surchargeAmount);
            parcel.writeDouble(rideCost.fare);
            parcel.writeString(rideCost.fareDefaultSubText);
            parcel.writeString(rideCost.distance);
            parcel.writeString(rideCost.encryptedFare);
            // Booleans travel as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(rideCost.surchargeApplicable ? 1 : 0);
            parcel.writeString(rideCost.fareText);
            parcel.writeString(rideCost.stampType);
            parcel.writeInt(rideCost.shouldShowSeatAllocation ? 1 : 0);
            parcel.writeString(rideCost.stamp);
            parcel.writeInt(rideCost.seats);
            parcel.writeString(rideCost.customCode);
            // A null list is marked with count -1 so read can restore null rather than an empty
            // list. For example, ["a","b"] becomes 2, "a", "b", and an empty list becomes a single
            // 0.
            if(rideCost.insurancePackage == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(rideCost.insurancePackage.size());
                java.util.Iterator<String> iterator = rideCost.insurancePackage.iterator();
                while(iterator.hasNext()) {
                    String value = iterator.next();
                    parcel.writeString(value);
                }
            }
            // Nested models go through their own wrappers with the same flags and map, and their
            // data sits inline at this position, so read must call the matching read at the same
            // point.
            BillingInfo$$Parcelable.write(rideCost.mBillingInfo, parcel, flags, identityMap);
            parcel.writeString(rideCost.peakSheetSubtext);
            parcel.writeString(rideCost.fareString);
            parcel.writeInt(rideCost.seatAllocationTotalSeats);
            parcel.writeString(rideCost.disclaimerText);
            parcel.writeString(rideCost.savings);
            parcel.writeString(rideCost.packageName);
            parcel.writeDouble(rideCost.peakTimeCharge);
            BillingInfo$$Parcelable.write(rideCost.mRateCardInfo, parcel, flags, identityMap);
            parcel.writeString(rideCost.actualCost);
            parcel.writeString(rideCost.travelTime);
            parcel.writeString(rideCost.fareSubText);
            parcel.writeString(rideCost.cost);
            parcel.writeString(rideCost.peakSheetText);
            parcel.writeString(rideCost.subCategoryId);
            parcel.writeString(rideCost.actualSurchargeAmount);
            BillingInfo$$Parcelable.write(rideCost.rateCardInfoNonUpfront, parcel, flags, identityMap);
            parcel.writeString(rideCost.mSurchargeMode);
            OlaShareRideCost$OverPolyLine$$Parcelable.write(rideCost.overlayPolylinePoints, parcel, flags, identityMap);
            parcel.writeString(rideCost.peakTimeText);
            parcel.writeString(rideCost.toast);
            parcel.writeString(rideCost.fareId);
            parcel.writeString(rideCost.surchargeType);
            parcel.writeString(rideCost.couponDisplayText);
            parcel.writeString(rideCost.formattedSurchargeText);
            OlaSharePassConfirmationDetails$$Parcelable.write(rideCost.mOSPassConfirmationDetails, parcel, flags, identityMap);
            parcel.writeString(rideCost.discountString);
            parcel.writeString(rideCost.packageText);
            parcel.writeString(rideCost.mShareRideType);
        }
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors in the flattened data.
        return 0;
    }

    /**
     * The identity int comes first. A key already in the map returns the stored instance without
     * reading anything more, which mirrors write's key-only case.
     */
    public static OlaShareRideCost read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) {
                // A key still marked reserved belongs to an instance whose fields are being
                // decoded right now, so no finished object can be returned and decoding aborts.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (OlaShareRideCost)identityMap.get(identity);
            }
        } else {
            // The empty instance is registered before its fields are decoded, so the map holds an
            // entry for it while the nested reads run. Once every field is set, it is recorded
            // again under the identity from the parcel.
            int reservation = identityMap.reserve();
            OlaShareRideCost olaShareRideCost = new OlaShareRideCost();
            identityMap.put(reservation, olaShareRideCost);
            olaShareRideCost.surchargeAmount = parcel.readString();
            olaShareRideCost.fare = parcel.readDouble();
            olaShareRideCost.fareDefaultSubText = parcel.readString();
            olaShareRideCost.distance = parcel.readString();
            olaShareRideCost.encryptedFare = parcel.readString();
            olaShareRideCost.surchargeApplicable = parcel.readInt() == 1;
            olaShareRideCost.fareText = parcel.readString();
            olaShareRideCost.stampType = parcel.readString();
            olaShareRideCost.shouldShowSeatAllocation = parcel.readInt() == 1;
            olaShareRideCost.stamp = parcel.readString();
            olaShareRideCost.seats = parcel.readInt();
            olaShareRideCost.customCode = parcel.readString();
            // A negative count restores null; otherwise exactly that many strings follow. The
            // result is always an ArrayList, whatever List type was written.
            int insuranceCount = parcel.readInt();
            java.util.ArrayList<String> insurancePackage;
            if(insuranceCount < 0) {
                insurancePackage = null;
            } else {
                insurancePackage = new java.util.ArrayList<>(insuranceCount);
                for(int i = 0; i < insuranceCount; ++i) {
                    insurancePackage.add(parcel.readString());
                }
            }
            olaShareRideCost.insurancePackage = insurancePackage;
            // This position mirrors write, and the shared identityMap makes a repeated BillingInfo
            // come back as the same object.
            olaShareRideCost.mBillingInfo = BillingInfo$$Parcelable.read(parcel, identityMap);
            olaShareRideCost.peakSheetSubtext = parcel.readString();
            olaShareRideCost.fareString = parcel.readString();
            olaShareRideCost.seatAllocationTotalSeats = parcel.readInt();
            olaShareRideCost.disclaimerText = parcel.readString();
            olaShareRideCost.savings = parcel.readString();
            olaShareRideCost.packageName = parcel.readString();
            olaShareRideCost.peakTimeCharge = parcel.readDouble();
            olaShareRideCost.mRateCardInfo = BillingInfo$$Parcelable.read(parcel, identityMap);
            olaShareRideCost.actualCost = parcel.readString();
            olaShareRideCost.travelTime = parcel.readString();
            olaShareRideCost.fareSubText = parcel.readString();
            olaShareRideCost.cost = parcel.readString();
            olaShareRideCost.peakSheetText = parcel.readString();
            olaShareRideCost.subCategoryId = parcel.readString();
            olaShareRideCost.actualSurchargeAmount = parcel.readString();
            olaShareRideCost.rateCardInfoNonUpfront = BillingInfo$$Parcelable.read(parcel, identityMap);
            olaShareRideCost.mSurchargeMode = parcel.readString();
            olaShareRideCost.overlayPolylinePoints = OlaShareRideCost$OverPolyLine$$Parcelable.read(parcel, identityMap);
            olaShareRideCost.peakTimeText = parcel.readString();
            olaShareRideCost.toast = parcel.readString();
            olaShareRideCost.fareId = parcel.readString();
            olaShareRideCost.surchargeType = parcel.readString();
            olaShareRideCost.couponDisplayText = parcel.readString();
            olaShareRideCost.formattedSurchargeText = parcel.readString();
            olaShareRideCost.mOSPassConfirmationDetails = OlaSharePassConfirmationDetails$$Parcelable.read(parcel, identityMap);
            olaShareRideCost.discountString = parcel.readString();
            olaShareRideCost.packageText = parcel.readString();
            olaShareRideCost.mShareRideType = parcel.readString();
            // Later occurrences of this key in the same parcel now resolve to this object.
            identityMap.put(identity, olaShareRideCost);
            return olaShareRideCost;
        }
    }

    @Override
    public OlaShareRideCost getParcel() {
        // Returns the wrapped model as ParcelWrapper requires; after createFromParcel this is the
        // rebuilt instance.
        return olaShareRideCost;
    }
}
