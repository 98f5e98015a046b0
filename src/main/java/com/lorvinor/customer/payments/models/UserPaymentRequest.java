package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A purchase paid with one of the user's instruments: who pays, with which instrument (type and
 * id), the breakup if any, the pre-authorised booking, the paying screen and the session token.
 */
public class UserPaymentRequest {

    @SerializedName("user_id")
    public final String userId;

    @SerializedName("instrument_type")
    public final String instrumentType;

    @SerializedName("instrument_id")
    public final String instrumentId;

    @SerializedName("payment_breakup")
    public final List<PaymentBreakup> paymentBreakup;

    @SerializedName("preauth")
    public final String preauth;

    @SerializedName("source")
    public final String source;

    @SerializedName("token")
    public final String token;

    public UserPaymentRequest(String userId, String instrumentType, String instrumentId, List<PaymentBreakup> paymentBreakup,
                              String preauth, String source, String token) {
        this.userId = userId;
        this.instrumentType = instrumentType;
        this.instrumentId = instrumentId;
        this.paymentBreakup = paymentBreakup;
        this.preauth = preauth;
        this.source = source;
        this.token = token;
    }
}
