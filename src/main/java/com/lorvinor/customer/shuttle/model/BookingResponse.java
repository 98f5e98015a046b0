package com.lorvinor.customer.shuttle.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to booking a shuttle ticket or pass: its status, a header and text for a failure, and
 * the booking: its ticket (srn) or pass (sprn) number, or the bill to pay first when neither is
 * issued yet.
 */
public class BookingResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    @SerializedName("response")
    private BookingDetails response;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public BookingDetails getResponse() {
        return response;
    }

    /**
     * The booking made: srn for a ticket, sprn for a pass; bill (the wallet bill PayActivity takes
     * as JSON) when payment must come first.
     */
    public static class BookingDetails {

        @SerializedName("srn")
        private int srn;

        @SerializedName("sprn")
        private int sprn;

        @SerializedName("bill")
        public JsonObject bill;

        @SerializedName("show_referral")
        public boolean showReferral;

        @SerializedName("title")
        private String title;

        @SerializedName("text")
        private String text;

        public int getSrn() {
            return srn;
        }

        public int getSprn() {
            return sprn;
        }

        /** The title and text shown before tracking a booking paid in cash. */
        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
