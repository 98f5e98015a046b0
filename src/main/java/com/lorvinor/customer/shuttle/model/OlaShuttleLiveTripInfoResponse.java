/*
 * Holds the JSON reply for a live shuttle trip. Gson fills it by the SerializedName keys, and the
 * matching parcel wrappers copy it field by field. The top level carries the request type, status,
 * header, text and a Response. Response holds payment and display values plus a StripInfo and a
 * LiveTripInfo, and LiveTripInfo holds bus, timing and fare details. The wrappers read and write
 * the public fields directly and build instances with the implicit no-argument constructors.
 * isValid accepts a reply only when it has a Response and a status that StringUtils.isValidString
 * accepts.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;
import yoda.utils.StringUtils;

public class OlaShuttleLiveTripInfoResponse implements Validatable {

    @SerializedName("request_type")
    public String requestType;
    @SerializedName("response")
    public Response response;
    @SerializedName("status")
    public String status;
    /**
     * These two fields have no SerializedName, so under Gson's default naming they are filled from
     * the JSON keys header and text.
     */
    public String header;
    public String text;

    public String getRequestType() {
        return requestType;
    }

    public Response getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean isValid() {
        // Both conditions must hold. mLiveTripInfo inside Response is not checked, so a reply can
        // pass and still have no LiveTripInfo.
        return response != null && StringUtils.isValidString(status);
    }

    public static class Response {

        /**
         * Filled from the JSON key button, not from a key matching the field name.
         */
        @SerializedName("button")
        public String rechargeMode;

        @SerializedName("live_trip_info")
        public LiveTripInfo mLiveTripInfo;

        @SerializedName("pending_amount")
        public String pendingAmt;

        @SerializedName("footer")
        public String footerTxt;

        @SerializedName("confirmation_header")
        public String confirmationHeader;

        /**
         * A primitive field whose key is missing stays false or 0. That looks the same as a reply
         * that sent false or 0.
         */
        @SerializedName("cash_enabled")
        public boolean isCashEnabled;

        @SerializedName("voucher_count")
        public int voucherCount;

        @SerializedName("strip_info")
        public ShuttleInfoResponse.StripInfo stripInfo;

        public int getVoucherCount() {
            return voucherCount;
        }

        public String getRechargeMode() {
            return rechargeMode;
        }

        public LiveTripInfo getLiveTripInfo() {
            return mLiveTripInfo;
        }

        public String getPendingAmt() {
            return pendingAmt;
        }

        public String getFooterTxt() {
            return footerTxt;
        }
    }

    public static class LiveTripInfo {

        /**
         * The booleans and ints below keep false or 0 when their keys are missing, so a missing
         * key cannot be told apart from a sent zero.
         */
        @SerializedName("ac")
        public boolean isAirConditioned;

        @SerializedName("travel_time")
        public int travelTime;

        @SerializedName("total_fare")
        public int totalFare;

        @SerializedName("bus_capacity")
        public int shuttleCapacity;

        @SerializedName("apply_coupon")
        public boolean applyCoupon;

        @SerializedName("wifi")
        public boolean isWifiEnabled;

        @SerializedName("pickup_time")
        public String pickUpTime;

        @SerializedName("arriving_in")
        public String arrivingTime;

        /**
         * trip_id and id come in as two distinct ints. Both are kept, in tripID and liveTripID.
         */
        @SerializedName("trip_id")
        public int tripID;

        @SerializedName("id")
        public int liveTripID;

        @SerializedName("seats_fixed")
        public boolean seatType;

        @SerializedName("is_free_ride")
        public boolean isFreeRide;

        /**
         * discountFare comes from discounted_fare as an int, while freeRideString comes from
         * discounted_fare_string. The two keys are read independently.
         */
        @SerializedName("discounted_fare")
        public int discountFare;

        @SerializedName("discounted_fare_string")
        public String freeRideString;

        @SerializedName("bus_no")
        public String busNo;

        @SerializedName("bus_model")
        public String busModel;

        @SerializedName("day_type")
        public String day;

        @SerializedName("time_unit")
        public String timeUnit;

        public boolean isAirConditioned() {
            return isAirConditioned;
        }

        public int getTravelTime() {
            return travelTime;
        }

        public int getTotalFare() {
            return totalFare;
        }

        public int getShuttleCapacity() {
            return shuttleCapacity;
        }

        public boolean isApplyCoupon() {
            return applyCoupon;
        }

        public boolean isWifiEnabled() {
            return isWifiEnabled;
        }

        public String getPickUpTime() {
            return pickUpTime;
        }

        public int getTripID() {
            return tripID;
        }

        public String getArrivingTime() {
            return arrivingTime;
        }

        public int getLiveTripID() {
            return liveTripID;
        }

        public boolean isFreeRide() {
            return isFreeRide;
        }

        public int getDiscountFare() {
            return discountFare;
        }

        public String getFreeRideString() {
            return freeRideString;
        }

        public String getBusNo() {
            return busNo;
        }

        public String getBusModel() {
            return busModel;
        }

        public String getDay() {
            return day;
        }

        public String getTimeUnit() {
            return timeUnit;
        }
    }
}
