/*
 * Bundles the values handed from the confirmation screen to a rental cross sell.
 * CrossSellRequestBuilder writes each value into one request created along with it, and the
 * getters return them unchanged. Nothing is validated or defaulted, so an unset string, map,
 * location or response is null, an unset id or time is 0, and unset flags are false. build()
 * returns that same instance rather than a copy.
 */
package com.lorvinor.customer.model.booking;

import com.lorvinor.customer.model.LocationData;

import java.util.HashMap;

/**
 * A cross sell from the confirmation screen to the rental confirmation: the category's name and
 * ETA, the zone and pickup point, the city and pickup, the ETAs, ride now or the pickup time, the
 * package and sub-category, the coupon and the fare response, filled through CrossSellRequestBuilder.
 */
public class CrossSellRequest {

    private String categoryName;
    private String displayEta;
    /**
     * zoneId and pickupId are plain ints with 0 as the value when they are not set.
     */
    private int zoneId;
    private int pickupId;
    private String city;
    private LocationData pickLocation;
    /**
     * The caller's HashMap is stored by reference, so later changes to it show through getEtas.
     */
    private HashMap<String, String> etas;
    private boolean rideNow;
    private boolean crossSell;
    private String packageName;
    /**
     * Typed as Object, so a reader must cast it to the type the caller stored. A mismatched cast
     * throws ClassCastException at the reader, not here.
     */
    private Object response;
    private String couponCode;
    /**
     * Set through the builder's pickupTime method. It is not tied to rideNow, which is set
     * separately.
     */
    private long pickTime;
    private String subCategoryId;

    public String getCategoryName() {
        return categoryName;
    }

    public String getDisplayEta() {
        return displayEta;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getPickupId() {
        return pickupId;
    }

    public String getCity() {
        return city;
    }

    public LocationData getPickLocation() {
        return pickLocation;
    }

    public HashMap<String, String> getEtas() {
        return etas;
    }

    public boolean isRideNow() {
        return rideNow;
    }

    public boolean isCrossSell() {
        return crossSell;
    }

    public String getPackageName() {
        return packageName;
    }

    public Object getResponse() {
        return response;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public long getPickTime() {
        return pickTime;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public static class CrossSellRequestBuilder {

        private final CrossSellRequest request = new CrossSellRequest();

        public CrossSellRequestBuilder categoryName(String categoryName) {
            request.categoryName = categoryName;
            return this;
        }

        public CrossSellRequestBuilder displayEta(String displayEta) {
            request.displayEta = displayEta;
            return this;
        }

        public CrossSellRequestBuilder zoneId(int zoneId) {
            request.zoneId = zoneId;
            return this;
        }

        public CrossSellRequestBuilder pickupId(int pickupId) {
            request.pickupId = pickupId;
            return this;
        }

        public CrossSellRequestBuilder city(String city) {
            request.city = city;
            return this;
        }

        /**
         * The builder method name differs from the field: this writes pickLocation, which
         * getPickLocation reads.
         */
        public CrossSellRequestBuilder pickupLocation(LocationData pickupLocation) {
            request.pickLocation = pickupLocation;
            return this;
        }

        public CrossSellRequestBuilder etas(HashMap<String, String> etas) {
            request.etas = etas;
            return this;
        }

        public CrossSellRequestBuilder rideNow(boolean rideNow) {
            request.rideNow = rideNow;
            return this;
        }

        /**
         * Writes the crossSell field, which isCrossSell() reads. The builder method and the getter
         * share the same name.
         */
        public CrossSellRequestBuilder isCrossSell(boolean isCrossSell) {
            request.crossSell = isCrossSell;
            return this;
        }

        public CrossSellRequestBuilder packageName(String packageName) {
            request.packageName = packageName;
            return this;
        }

        public CrossSellRequestBuilder response(Object response) {
            request.response = response;
            return this;
        }

        public CrossSellRequestBuilder couponCode(String couponCode) {
            request.couponCode = couponCode;
            return this;
        }

        /**
         * Writes pickTime, which getPickTime reads. Any long is accepted.
         */
        public CrossSellRequestBuilder pickupTime(long pickupTime) {
            request.pickTime = pickupTime;
            return this;
        }

        public CrossSellRequestBuilder subCategoryId(String subCategoryId) {
            request.subCategoryId = subCategoryId;
            return this;
        }

        /**
         * Returns the instance built up so far. Builder calls made afterwards still change it.
         */
        public CrossSellRequest build() {
            return request;
        }
    }
}
