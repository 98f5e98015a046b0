/*
 * Gson model of an instrument-list reply: status and message texts, a PaymentResponse, header and
 * subheader texts, and a disclaimer sheet map.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import yoda.payment.model.PaymentResponse;

public class InstrumentListResponse {
    public String reason;
    public String header;
    public String text;
    public String name;

    @SerializedName("request_type")
    public String requestType;

    @SerializedName("payment_response")
    public PaymentResponse paymentResponse;

    public String status;

    /**
     * Declared as HashMap, so Gson fills a HashMap and JSON key order is not kept.
     */
    @SerializedName("disclaimer_sheet")
    public HashMap<String, String> disclaimerSheet;

    @SerializedName("header_text")
    public String headerText;

    @SerializedName("sub_header_text")
    public String subHeaderText;
}
