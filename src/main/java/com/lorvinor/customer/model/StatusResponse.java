package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The plain answer of an update request: its status ("SUCCESS" or another) and a text to show.
 */
public class StatusResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("text")
    private String text;

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
