package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to validating a card stored in the vault: on success, the payment (a small
 * authorisation) the card makes to be added.
 */
public class CardValidationResponse {
    public String status;
    public String reason;
    public String text;

    @SerializedName("payment_payload")
    public PaymentPayload mPaymentPayload;
}
