package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The bill of a ride summary: its header, the lines of the fare, and the payment part.
 */
public class BillDetails {

    @SerializedName("header")
    private String header;

    @SerializedName("bill_details_breakup")
    private ArrayList<BreakupDetails> billDetailsBreakupList;

    @SerializedName("payment_details")
    private PaymentDetails paymentDetails;

    public String header() {
        return header;
    }

    public ArrayList<BreakupDetails> billDetailsBreakupList() {
        return billDetailsBreakupList;
    }

    public PaymentDetails paymentDetails() {
        return paymentDetails;
    }
}
