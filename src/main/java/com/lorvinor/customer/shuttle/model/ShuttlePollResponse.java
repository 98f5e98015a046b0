/*
 * Gson fills these plain holders from one poll's JSON. The top level carries the status string and
 * a TrackResponse with the shuttle's position, accuracy and bearing. TrackResponse nests a
 * TrackShuttle with the trip and booking flags and texts, and TrackShuttle may in turn nest a
 * PassCancelInfo. There is no validity check here, so callers test getStatus() and a null
 * getResponse() themselves.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One poll of a live shuttle trip: where the shuttle is, and the state of the trip and of the
 * user's booking on it.
 */
public class ShuttlePollResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private TrackResponse response;

    public String getStatus() {
        return status;
    }

    public TrackResponse getResponse() {
        return response;
    }

    public static class TrackResponse {

        /**
         * Primitive coordinates. If a key is missing, Gson leaves 0.0, so an absent position reads
         * the same as one at latitude and longitude zero.
         */
        @SerializedName("cab_lat")
        private double cabLat;

        @SerializedName("cab_lng")
        private double cabLng;

        /**
         * Floats held as sent, with no range check, and 0 when the key is absent.
         */
        @SerializedName("accuracy")
        private float accuracy;

        @SerializedName("bearing")
        private float bearing;

        /**
         * Null when absent, and every trip and booking state is read through it.
         */
        @SerializedName("track_shuttle")
        private TrackShuttle trackShuttle;

        public double getCabLat() {
            return cabLat;
        }

        public double getCabLng() {
            return cabLng;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public float getBearing() {
            return bearing;
        }

        public TrackShuttle getTrackShuttle() {
            return trackShuttle;
        }
    }

    /** The trip's and the booking's state. */
    public static class TrackShuttle {

        @SerializedName("booking_present")
        private boolean bookingPresent;

        @SerializedName("sos_enable")
        private boolean sosEnable;

        @SerializedName("has_started")
        private boolean started;

        /**
         * Public and read directly, like mPassCancelInfo, with no getter.
         */
        @SerializedName("show_snooze")
        public boolean showSnooze;

        @SerializedName("track_ride_message")
        private String trackRideMessage;

        /**
         * Null unless the JSON carries pass_cancel_info. Its cancellable flag is separate from
         * this object's cancellable key, because each is read from its own JSON level.
         */
        @SerializedName("pass_cancel_info")
        public PassCancelInfo mPassCancelInfo;

        @SerializedName("cancellable")
        private boolean cancellable;

        @SerializedName("shuttle_status")
        private String shuttleStatus;

        /**
         * An int, so a fractional or non-numeric JSON value makes Gson throw instead of rounding.
         */
        @SerializedName("shuttle_status_time")
        private int shuttleStatusTime;

        @SerializedName("trip_status")
        private String tripStatus;

        @SerializedName("trip_status_time")
        private String tripStatusTime;

        @SerializedName("picked_up")
        private boolean pickedUp;

        /**
         * 0 when the key is absent, so a missing eta cannot be told apart from zero.
         */
        @SerializedName("eta")
        private int eta;

        @SerializedName("vehicle_no")
        private String vehicleNo;

        @SerializedName("vehicle_model")
        private String vehicleModel;

        @SerializedName("shuttle_capacity")
        private String shuttleCapacity;

        public boolean isBookingPresent() {
            return bookingPresent;
        }

        public boolean isSosEnable() {
            return sosEnable;
        }

        public boolean hasStarted() {
            return started;
        }

        public String getTrackRideMessage() {
            return trackRideMessage;
        }

        public boolean isCancellable() {
            return cancellable;
        }

        public String getShuttleStatus() {
            return shuttleStatus;
        }

        /** Minutes since the shuttle's status was last updated. */
        public int getShuttleStatustTime() {
            return shuttleStatusTime;
        }

        public String getTripStatus() {
            return tripStatus;
        }

        /** "day,time", e.g. "Today,09:30 AM". */
        public String getTripStatusTime() {
            return tripStatusTime;
        }

        public boolean isPickedUp() {
            return pickedUp;
        }

        public int getEta() {
            return eta;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public String getVehicleModel() {
            return vehicleModel;
        }

        public String getShuttleCapacity() {
            return shuttleCapacity;
        }
    }

    /**
     * Holds the one flag under pass_cancel_info. The flag is false when its key is missing inside
     * that object.
     */
    public static class PassCancelInfo {

        @SerializedName("cancellable")
        public boolean cancellable;
    }
}
