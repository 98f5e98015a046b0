/*
 * Gson model of the answer to the outstation track poll that ShuttleService.trackOutstationRide
 * sends. The top level holds status, and response.track_shuttle holds the ride itself: its header,
 * booking text, boarded and completed flags, pickup, drop and cab positions, the driver and
 * vehicle, the permissions and the waiting text. Each nested class maps one JSON object through
 * its @SerializedName keys, and none of them adds logic beyond getters.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One poll of an outstation shuttle ride: its header, pickup and drop, where the cab is, the
 * driver and vehicle, what the screen offers, the waiting message and whether the ride is over.
 */
public class ShuttleTrackResponse {

    @SerializedName("status")
    private String status;

    /**
     * Gson leaves this null when the JSON has no "response" key, so the chain
     * response.trackShuttle throws a NullPointerException unless each step is checked first.
     */
    @SerializedName("response")
    public TrackData response;

    public String getStatus() {
        return status;
    }

    public static class TrackData {

        @SerializedName("track_shuttle")
        public TrackShuttleInfo trackShuttle;
    }

    public static class TrackShuttleInfo {

        @SerializedName("header")
        public String header;

        @SerializedName("booking_info")
        public BookingInfo bookingInfo;

        /**
         * This and the other primitive flags read false when their key is missing, the same as an
         * explicit false.
         */
        @SerializedName("is_completed")
        public boolean isCompleted;

        @SerializedName("boarded")
        public boolean boarded;

        @SerializedName("pickup_location")
        public LocationInfo pickupLocation;

        @SerializedName("drop_location")
        public LocationInfo dropLocation;

        @SerializedName("cab_location")
        public CabLocation cabLocation;

        @SerializedName("cab_info")
        public CabInfo cabInfo;

        @SerializedName("permissions")
        public Permissions permissions;

        @SerializedName("share_detail_sms")
        public String shareDetailSms;

        @SerializedName("show_overlay")
        public boolean showOverlay;

        @SerializedName("waiting_msg")
        public String waitingMsg;
    }

    public static class BookingInfo {

        @SerializedName("cancellation_fee_text")
        public String cancellationFeeText;
    }

    public static class LocationInfo {

        /**
         * These are boxed so that a missing coordinate stays null instead of becoming 0.0. Check
         * both lat and lon before using the point.
         */
        @SerializedName("lat")
        public Double lat;

        @SerializedName("lon")
        public Double lon;

        @SerializedName("address")
        public String address;
    }

    public static class CabLocation {

        /**
         * Boxed for the same reason as LocationInfo, so the getters can return null when the cab
         * position is absent.
         */
        @SerializedName("lat")
        private Double lat;

        @SerializedName("lon")
        private Double lon;

        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }
    }

    public static class CabInfo {

        @SerializedName("driver_name")
        private String driverName;

        @SerializedName("driver_mobile")
        private String driverMobile;

        @SerializedName("license_number")
        private String licenseNumber;

        @SerializedName("vehicle_model")
        public String vehicleModel;

        public String getDriverName() {
            return driverName;
        }

        public String getDriverMobile() {
            return driverMobile;
        }

        public String getLicenseNumber() {
            return licenseNumber;
        }
    }

    /**
     * If the whole "permissions" object is absent, TrackShuttleInfo.permissions is null, not an
     * instance with every flag false.
     */
    public static class Permissions {

        @SerializedName("can_share")
        public boolean canShare;

        @SerializedName("can_cancel_ride")
        public boolean canCancelRide;

        @SerializedName("can_call_driver")
        public boolean canCallDriver;

        @SerializedName("can_rate_ride")
        public boolean canRateRide;
    }
}
