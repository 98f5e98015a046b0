package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to confirming or rescheduling a shuttle pickup: its status and, on success, the trip
 * it is on (vehicle, trip ids, pickup time, messages and whether it can still be cancelled);
 * otherwise a toast or a header and text with the reason.
 */
public class ShuttlePickupResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("toast")
    private String toast;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    @SerializedName("reason")
    private String reason;

    @SerializedName("response")
    private PickupData response;

    public String getStatus() {
        return status;
    }

    public String getToast() {
        return toast;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public String getReason() {
        return reason;
    }

    public PickupData getResponse() {
        return response;
    }

    /**
     * The trip of a confirmed pickup.
     */
    public static class PickupData {

        @SerializedName("vehicle_no")
        private String vehicleNo;

        @SerializedName("trip_id")
        private int tripId;

        @SerializedName("live_trip_id")
        private int liveTripId;

        @SerializedName("pickup_time")
        private String pickUpTime;

        @SerializedName("msg")
        private String msg;

        @SerializedName("can_cancel")
        public boolean canCancel;

        @SerializedName("status_msg_small")
        public String statusMsgSmall;

        @SerializedName("status_msg_large")
        public String statusMsgLarge;

        public String getVehicleNo() {
            return vehicleNo;
        }

        public int getTripId() {
            return tripId;
        }

        public int getLiveTripId() {
            return liveTripId;
        }

        /**
         * The pickup time as the server writes it, for example "2019-05-01T08:30:00+0530".
         */
        public String getPickUpTime() {
            return pickUpTime;
        }

        public String getMsg() {
            return msg;
        }
    }
}
