/*
 * Holds a payment status response parsed by Gson, with a nested PaymentStatus that carries status
 * texts, links and a PaymentResponse. Both classes are marked @Parcel and are serialized by their
 * wrappers, which assign the public fields directly and create instances through the no-arg
 * constructors.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

import yoda.payment.model.PaymentResponse;

@Parcel
public class PaymentStatusResponse {

    public String status;
    public String reason;

    @SerializedName("info")
    public PaymentStatusInfo paymentStatusInfo;

    /**
     * Parcelled through Parcel.writeParcelable rather than a nested wrapper, so PaymentStatusSheet
     * must remain Parcelable.
     */
    @SerializedName("payment_sheet")
    public PaymentStatusSheet paymentStatusSheet;

    @SerializedName("response")
    public PaymentStatus paymentStatus;

    @SerializedName("request_type")
    public String requestType;
    /**
     * Unannotated fields match JSON keys equal to their names under Gson's default naming.
     */
    public String name;
    public String header;
    public String text;
    public String message;

    @Parcel
    public static class PaymentStatus {

        @SerializedName("message")
        public String message;

        @SerializedName("payment_response")
        public PaymentResponse paymentsResponse;

        @SerializedName("transaction_status")
        public String transactionStatus;

        @SerializedName("subscription_header")
        public String subscriptionHeader;

        @SerializedName("subscription_text")
        public String subscriptionText;

        @SerializedName("text")
        public String text;

        @SerializedName("t_c_link")
        public String tncLink;

        @SerializedName("benefits_link")
        public String benefitsLink;

        @SerializedName("logo_url")
        public String logoUrl;

    }

}
