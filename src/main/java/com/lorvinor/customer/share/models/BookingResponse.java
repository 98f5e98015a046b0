package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.BgLoc;

/**
 * The user's active share booking: its status (SUCCESS once allotted; FAILURE, retried when the
 * server says so), id and message, the background location settings for the ride and, for a fixed
 * route, the texts of the confirmation panel (walk to pickup, ride, walk from drop).
 */
public class BookingResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("should_retry")
    private boolean shouldRetry;

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("message")
    private String message;

    @SerializedName("bg_loc_cfg")
    public BgLoc bgLocCfg;

    @SerializedName("confirmation_panel_text")
    public ConfirmationPanelText confirmationPanelText;

    public String getStatus() {
        return status;
    }

    public boolean getShouldRetry() {
        return shouldRetry;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getMessage() {
        return message;
    }

    public static class ConfirmationPanelText {
        @SerializedName("msg")
        public String msg;

        @SerializedName("pick_msg")
        public String pickMsg;

        @SerializedName("ride_msg")
        public String rideMsg;

        @SerializedName("drop_msg")
        public String dropMsg;
    }
}
