package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

/**
 * A pool request's status with the message the screen shows for it (header and text).
 */
public class PoolRatingResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String messageHeader;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessageHeader() {
        return messageHeader;
    }

    public String getMessage() {
        return message;
    }
}
