package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to mailing a share group's verification link again.
 */
public class ResendEmailResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
