package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The payment part of a ride summary's bill: its header and the line of how it was paid.
 */
public class PaymentDetails {

    @SerializedName("header")
    private String header;

    @SerializedName("breakup_details")
    private BreakupDetails breakUpDetails;

    public String header() {
        return header;
    }

    public BreakupDetails breakUpDetails() {
        return breakUpDetails;
    }
}
