package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to cancelling a share ride: "SUCCESS" or "FAILURE".
 */
public class ShareCancelResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
