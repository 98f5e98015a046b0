/*
 * Request body for starting a payment, with snake_case JSON keys for each field except version. It
 * reuses PaymentDetails.PaymentBreakup, so breakup entries carry the same keys as in
 * PaymentDetails.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitiatePaymentRequest {
    @SerializedName("instrument_type")
    public String instrumentType;

    @SerializedName("payment_breakup")
    public List<PaymentDetails.PaymentBreakup> paymentBreakup;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("instrument_id")
    public String instrumentId;

    @SerializedName("car_category")
    public String carCategory;

    @SerializedName("booking_id")
    public String bookingId;

    /**
     * No annotation, so the key is the field name "version".
     */
    public String version;
}
