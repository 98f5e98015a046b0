/*
 * Response with status text and instrument details, which Gson reads from the instrument_info key.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * POJO for instrument list response
 */
public class InstrumentListResponse {

    public String status, reason, text;
    @SerializedName("instrument_info")
    public InstrumentDetails paymentsDetails;
}
