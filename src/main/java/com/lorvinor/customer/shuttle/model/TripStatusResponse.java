package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One poll of a booked shuttle trip: where the shuttle is, its status and ETA to the pickup,
 * whether the user has boarded or the trip is over, a toast to show (G green, R red), or the
 * missed shuttle to ask the user about.
 */
public class TripStatusResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("response")
    public TripStatus response;

    public static class TripStatus {

        @SerializedName("trip_completed")
        public boolean tripCompleted;

        @SerializedName("driver_number")
        public String driverNumber;

        @SerializedName("missed_shuttle_info")
        public MissedShuttleInfo missedShuttleInfo;

        @SerializedName("boarded")
        public boolean boarded;

        @SerializedName("rate_ride_enable")
        public boolean rateRideEnable;

        @SerializedName("sos_enabled")
        public boolean sosEnabled;

        @SerializedName("vehicle_no")
        public String vehicleNo;

        @SerializedName("vehicle_info")
        public String vehicleInfo;

        @SerializedName("last_updated_time")
        public String lastUpdatedTime;

        @SerializedName("shuttle_status")
        public String shuttleStatus;

        @SerializedName("show_snooze")
        public boolean showSnooze;

        @SerializedName("snooze_text")
        public String snoozeText;

        @SerializedName("cab_lat")
        public double cabLat;

        @SerializedName("cab_lng")
        public double cabLng;

        @SerializedName("accuracy")
        public float accuracy;

        @SerializedName("bearing")
        public float bearing;

        @SerializedName("pickup_eta")
        public String pickupEta;

        @SerializedName("toast")
        public String toast;

        @SerializedName("toast_color")
        public String toastColor;
    }
}
