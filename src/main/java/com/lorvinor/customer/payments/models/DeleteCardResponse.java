/*
 * Gson model of a delete reply: status and message texts plus DeleteResponse, which wraps a
 * PaymentResponse.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import yoda.payment.model.PaymentResponse;

public class DeleteCardResponse {
    public String reason;
    public String text;
    public String header;

    public String name;

    @SerializedName("request_type")
    public String requestType;

    @SerializedName("response")
    public DeleteResponse mDeleteResponse;
    public String status;


    /**
     * Adds one nesting level: the JSON key response holds payment_response.
     */
    public static class DeleteResponse {
        @SerializedName("payment_response")
        public PaymentResponse paymentsResponse;
    }

}
