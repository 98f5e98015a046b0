package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The plain answer of an update request: its status ("SUCCESS" or another), a header and a text to show.
 */
public class StatusResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("text")
    private String text;

    @SerializedName("header")
    private String header;

    @SerializedName("reason")
    private String reason;

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getHeader() {
        return header;
    }

    public String getReason() {
        return reason;
    }
}
