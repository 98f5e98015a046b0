/*
 * Gson model of a card reply carrying instrument, merchant, transaction, auth and order ids,
 * message texts, wallet balance fields, a redirect URL or RedirectionData, polling interval and
 * timeout, and a nested PaymentPayload.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import yoda.rearch.models.allocation.AllocationFailureResponse;

public class CardDetailResponse {
    @SerializedName("instrument_type")
    public String instrumentType;
    @SerializedName("merchant_id")
    public String merchantId;
    @SerializedName("txn_id")
    public String transactionId;
    @SerializedName("auth_id")
    public String authId;
    @SerializedName("order_id")
    public String orderId;

    public String header;
    public String requestTag;
    public String text;

    public String reason;
    @SerializedName("request_type")
    public String requestType;
    @SerializedName("insufficient_balance")
    public String insufficientBalance;
    @SerializedName("wallet_balance")
    public String walletBalance;
    @SerializedName("request_id")
    public String requestId;

    @SerializedName("template")
    public String template;

    @SerializedName("provider")
    public String provider;

    /**
     * This and inSufficientBalanceData share one type but are read from different JSON keys.
     */
    @SerializedName("wallet_inactive_sheet")
    public AllocationFailureResponse.InsufficientBalanceData omInactiveSheet;

    @SerializedName("insufficient_balance_data")
    public AllocationFailureResponse.InsufficientBalanceData inSufficientBalanceData;

    @SerializedName("refresh_instrument_list")
    public boolean refreshInstrument;

    /**
     * Gson binds by the annotation string, not this field name, so the key changes only if that
     * string does.
     */
    @SerializedName("three_d_source")
    public String three_d_redirect_url;

    @SerializedName("response")
    public PaymentPayload mPaymentPayload;
    public String status;

    /**
     * Primitive fields keep 0 or false when their key is absent, so a zero interval or timeout can
     * mean the value was not sent.
     */
    @SerializedName("payment_polling_interval")
    public long paymentInterval;

    @SerializedName("payment_polling_timeout")
    public long paymentTimeout;

    @SerializedName("flow_complete")
    public boolean flowCompleted;

    @SerializedName("redirection")
    public RedirectionData redirectionData;

    public static class RedirectionData {
        @SerializedName("paRequest")
        public String paRequest;
        @SerializedName("md")
        public String md;
        @SerializedName("issuerUrl")
        public String issuerUrl;
        @SerializedName("termUrl")
        public String termUrl;

    }
}
