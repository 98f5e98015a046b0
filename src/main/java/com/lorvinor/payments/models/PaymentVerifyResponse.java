package com.lorvinor.payments.models;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of verifying a card payment: its status and the header and text to show.
 */
public class PaymentVerifyResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("header")
    public String header;
    @SerializedName("text")
    public String text;
}
