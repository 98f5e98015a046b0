package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

/**
 * The times a shuttle pass can be moved to: the departure times and, for a return pass, the
 * return times, each with the one now chosen; with the texts of the confirmation.
 */
public class ScheduleResponse extends StatusResponse {

    @SerializedName("response")
    public ScheduleData response;

    public static class ScheduleData {

        @SerializedName("requested_on")
        public String requestedOn;

        @SerializedName("departure_schedule")
        public TimeSchedule departureSchedule;

        @SerializedName("return_schedule")
        public TimeSchedule returnSchedule;

        @SerializedName("confirmation_header")
        public String confirmationHeader;

        @SerializedName("confirmation_text")
        public String confirmationText;

        @SerializedName("footer")
        public String footer;
    }

    /** The times offered, and the index of the one now chosen. */
    public static class TimeSchedule {

        @SerializedName("times")
        public String[] times;

        @SerializedName("selection")
        public int selection;
    }
}
