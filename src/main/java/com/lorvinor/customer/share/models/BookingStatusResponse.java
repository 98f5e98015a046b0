package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The status of a share booking shown on the retry screen: the booking's id, header and message.
 */
public class BookingStatusResponse {

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("header")
    private String header;

    @SerializedName("message")
    private String message;

    public String getBookingId() {
        return bookingId;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }
}
