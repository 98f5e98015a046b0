/*
 * Gson model of a booking's identifiers, timing, cancellation texts and payment state, read
 * through getters or, for a few display texts and bookingEndTime, directly. Nothing is validated
 * or derived here, so each value is exactly what the JSON held or its default.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

public class BookingDetails {

    @SerializedName("trip_id")
    private String tripId;

    /**
     * Primitive long, so a missing created_at reads as 0 rather than null; the unit is whatever
     * the server sends.
     */
    @SerializedName("created_at")
    private long bookingCreatedAt;

    @SerializedName("live_trip_id")
    private String liveTripId;

    @SerializedName("select_cancellation_fee_text")
    public String selectCancellationFeeText;

    /**
     * Also 0 when absent, so callers cannot tell absence from an explicit 0.
     */
    @SerializedName("max_cancellation_time")
    private long maxCancellationTime;

    @SerializedName("cancellation_fee_text")
    private String cancellationFeeText;

    private String type;

    private String id;

    @SerializedName("cancellation_header")
    public String cancellationHeader;

    @SerializedName("cancellation_sub_text")
    public String cancellationSubText;

    @SerializedName("reference_number")
    private String referenceNumber;

    public long getBookingCreatedAt() {
        return bookingCreatedAt;
    }

    public String getCancellationFeeText() {
        return cancellationFeeText;
    }

    public String getId() {
        return id;
    }

    public String getLiveTripId() {
        return liveTripId;
    }

    public long getMaxCancellationTime() {
        return maxCancellationTime;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getTripId() {
        return tripId;
    }

    public String getType() {
        return type;
    }

    @SerializedName("booking_end_time")
    public long bookingEndTime;

    @SerializedName("duration_text")
    private String durationText;

    /**
     * Boxed Integer, unlike the primitives here, so it stays null when the key is absent and
     * unboxing it without a check throws NullPointerException.
     */
    @SerializedName("ola_money_balance")
    private Integer olaMoneyBalance;

    /**
     * False when payment_completed is absent.
     */
    @SerializedName("payment_completed")
    private boolean paymentCompleted;

    @SerializedName("payment_mode")
    private String paymentMode;

    public String getDurationText() {
        return durationText;
    }

    public Integer getOlaMoneyBalance() {
        return olaMoneyBalance;
    }

    public boolean getPaymentCompleted() {
        return paymentCompleted;
    }

    public String getPaymentMode() {
        return paymentMode;
    }
}
