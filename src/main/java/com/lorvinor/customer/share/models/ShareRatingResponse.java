package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to rating a share ride: its status and message, and the rider's corporate balance
 * after the ride when they ride for a company.
 */
public class ShareRatingResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("corp_balance")
    private String corpBalance;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCorpBalance() {
        return corpBalance;
    }
}
