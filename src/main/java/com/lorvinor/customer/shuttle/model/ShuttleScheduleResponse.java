package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The trips a booked shuttle ride can move to: each slot's shown time and trip id. A failure
 * carries a toast, or a header, text and reason.
 */
public class ShuttleScheduleResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("toast")
    private String toast;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    @SerializedName("reason")
    private String reason;

    @SerializedName("response")
    private List<ScheduleSlot> response;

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

    public List<ScheduleSlot> getResponse() {
        return response;
    }

    public static class ScheduleSlot {

        @SerializedName("time")
        private String time;

        @SerializedName("trip_id")
        private int tripId;

        public String getTime() {
            return time;
        }

        public int getTripId() {
            return tripId;
        }
    }
}
