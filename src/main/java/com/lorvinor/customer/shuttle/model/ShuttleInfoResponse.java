/*
 * Describes the shape of a shuttle info reply as Gson maps it through SerializedName keys. A
 * status and request type wrap a ResponseData, which carries a message, a timestamp, strip and
 * booking details, a live trip list, and seat and QR flags. isValid, from Validatable, accepts the
 * reply only when response is present and status is exactly "SUCCESS". A reply that passes this
 * check can still have null nested objects or lists, because nothing here fills in defaults.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.shuttle.model.OlaShuttleLiveTripInfoResponse.LiveTripInfo;

import java.util.List;

import com.lorvinor.annotations.Validatable;

public class ShuttleInfoResponse implements Validatable {

    private String status;

    @SerializedName("request_type")
    private String requestType;

    private ResponseData response;

    public ResponseData getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean isValid() {
        // The literal comes first, so a null status yields false instead of throwing; the
        // comparison is case-sensitive.
        return response != null && "SUCCESS".equals(status);
    }

    public static class ResponseData {

        @SerializedName("message")
        private String message;

        @SerializedName("timestamp")
        public long timeStamp;

        /**
         * This is the type that ShuttleInfoResponse$StripInfo$$Parcelable writes field by field,
         * so any new field here also has to be added there.
         */
        @SerializedName("strip_info")
        public StripInfo stripInfo;

        @SerializedName("booking_info")
        private BookingInfo bookingInfo;

        @SerializedName("live_trips")
        private List<LiveTripInfo> shuttleLiveTripInfo;

        @SerializedName("show_qr_code")
        public boolean showQRCode;

        @SerializedName("excess_demand_message")
        public String seatsNotAvailableMsg;

        @SerializedName("no_seats_as_enabled")
        public boolean excessDemandEnable;

        public BookingInfo getBookingInfo() {
            return bookingInfo;
        }

        public String getMessage() {
            return message;
        }

        public List<LiveTripInfo> getShuttleLiveTripInfo() {
            return shuttleLiveTripInfo;
        }
    }

    public static class BookingInfo {
        /**
         * Primitive fields such as tripId stay 0 or false when their key is missing from the JSON,
         * so a zero cannot be told apart from an absent value.
         */
        @SerializedName("trip_id")
        public int tripId;

        @SerializedName("booking_status")
        public String bookingStatus;

        /**
         * srn has no SerializedName, so Gson fills it only from a JSON key spelled exactly srn.
         */
        public int srn;

        @SerializedName("live_trip_id")
        public int liveTripId;

        @SerializedName("booking_info")
        public String bookingInfo;

        @SerializedName("user_booking_info")
        public String userBookingInfo;

        @SerializedName("booking_count")
        public int count;

        @SerializedName("last_srn")
        public int lastSrn;

        @SerializedName("has_started")
        public boolean hasStarted;

        @SerializedName("booking_type")
        public String bookingType;

        /**
         * Filled from is_new_pass_allowed. Renaming the Java field changes nothing, but editing
         * the key string changes which JSON value lands here.
         */
        @SerializedName("is_new_pass_allowed")
        public boolean multiplePassEnable;

        @SerializedName("cta_text")
        public String ctaText;
    }

    public static class StripInfo {
        @SerializedName("cta_text")
        public String ctaText;

        @SerializedName("detail_text")
        public String detailsText;

        /**
         * Holds the action_data value as a plain string; nothing here checks that it is a URL.
         */
        @SerializedName("action_data")
        public String actionUrl;

        @SerializedName("icon")
        public String icon;

        @SerializedName("action")
        public String action;
    }
}
