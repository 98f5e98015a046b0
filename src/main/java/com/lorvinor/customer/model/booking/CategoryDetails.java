/*
 * Carries one category's booking details in package-private fields, so code in the same package
 * can set them directly. Everything else reads them through getters. Builder either starts empty
 * or copies another CategoryDetails field by field. setPickupTime then changes the pickup time and
 * the ride-now flag together, and build() returns the builder's one instance. The copy is shallow,
 * so the zone, the tip and kp lists and the walk-to-share data are shared with the source.
 */
package com.lorvinor.customer.model.booking;

import com.lorvinor.customer.model.DriverTipData;
import com.lorvinor.customer.model.KpCategory;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.share.models.WalkToShareDetail;

import java.util.List;

/**
 * The details of one category as the confirmation screen books it: the category and its ride
 * type, the pickup time (0 for ride now), the city, the zone the pickup stands in, the tips, the
 * kp sub-categories and the walk-to-share data, and the flags that say how its fare and
 * booking are offered (seats, coupon, fare panel...). Built by {@link Builder}; an empty builder gives empty details.
 */
public class CategoryDetails {

    String categoryId;
    String categoryName;
    String categoryType;
    String rideType;
    String currentCity;
    String dropMode;
    /**
     * Kept in step with rideNow only when written through Builder.setPickupTime. A direct write to
     * either field in this package leaves the other unchanged.
     */
    long pickupTime;
    ZoneData zoneData;
    List<DriverTipData> tipList;
    List<KpCategory> kpCategories;
    WalkToShareDetail walkToShareData;
    /**
     * True exactly when pickupTime was last set to 0 through the builder.
     */
    boolean rideNow;
    boolean upFrontFare;
    boolean priceEnabled;
    boolean paymentAllowed;
    boolean canApplyCoupon;
    boolean seatsEnabled;
    boolean categoriesFlattened;
    boolean kpCategory;
    boolean newExpressFlow;
    boolean retryEnable;
    boolean showAddOnDisplayText;
    boolean showFarePanel;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getRideType() {
        return rideType;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public String getDropMode() {
        return dropMode;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public ZoneData getZoneData() {
        return zoneData;
    }

    /**
     * Returns the stored list itself, so changes made through it reach every CategoryDetails
     * sharing that list.
     */
    public List<DriverTipData> getTipList() {
        return tipList;
    }

    public List<KpCategory> getKPCategories() {
        return kpCategories;
    }

    public WalkToShareDetail getWalkToShareData() {
        return walkToShareData;
    }

    public boolean isRideNow() {
        return rideNow;
    }

    public boolean isUpFrontFare() {
        return upFrontFare;
    }

    public boolean isPriceEnabled() {
        return priceEnabled;
    }

    public boolean isPaymentAllowed() {
        return paymentAllowed;
    }

    public boolean isCanApplyCoupon() {
        return canApplyCoupon;
    }

    public boolean isSeatsEnabled() {
        return seatsEnabled;
    }

    public boolean isCategoriesFlattened() {
        return categoriesFlattened;
    }

    public boolean isKpCategory() {
        return kpCategory;
    }

    public boolean isNewExpressFlow() {
        return newExpressFlow;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }

    public boolean isShowAddOnDisplayText() {
        return showAddOnDisplayText;
    }

    public boolean shouldShowFarePanel() {
        return showFarePanel;
    }

    public static class Builder {

        private final CategoryDetails details = new CategoryDetails();

        /**
         * Every field starts at its Java default: null references, 0 pickupTime and all flags
         * false. A fresh build therefore has pickupTime 0 while rideNow is still false, until
         * setPickupTime is called.
         */
        public Builder() {
        }

        /** Starts from a copy of the given details. */
        public Builder(CategoryDetails from) {
            // Copies each of the 23 fields. A field added to the class must also be copied here,
            // or copies will fall back to its default.
            details.categoryId = from.categoryId;
            details.categoryName = from.categoryName;
            details.categoryType = from.categoryType;
            details.rideType = from.rideType;
            details.currentCity = from.currentCity;
            details.dropMode = from.dropMode;
            details.pickupTime = from.pickupTime;
            // These references are shared, not cloned, so editing the tip list through either
            // object changes the other.
            details.zoneData = from.zoneData;
            details.tipList = from.tipList;
            details.kpCategories = from.kpCategories;
            details.walkToShareData = from.walkToShareData;
            details.rideNow = from.rideNow;
            details.upFrontFare = from.upFrontFare;
            details.priceEnabled = from.priceEnabled;
            details.paymentAllowed = from.paymentAllowed;
            details.canApplyCoupon = from.canApplyCoupon;
            details.seatsEnabled = from.seatsEnabled;
            details.categoriesFlattened = from.categoriesFlattened;
            details.kpCategory = from.kpCategory;
            details.newExpressFlow = from.newExpressFlow;
            details.retryEnable = from.retryEnable;
            details.showAddOnDisplayText = from.showAddOnDisplayText;
            details.showFarePanel = from.showFarePanel;
        }

        /** A ride later at the given time (millis); 0 is ride now. */
        public Builder setPickupTime(long pickupTime) {
            details.pickupTime = pickupTime;
            // Example: 0 gives rideNow true, while 900000 gives false, and so does any negative
            // value.
            details.rideNow = pickupTime == 0L;
            return this;
        }

        /**
         * Returns the builder's single instance. A later setPickupTime on this builder still
         * changes the returned object.
         */
        public CategoryDetails build() {
            return details;
        }
    }
}
