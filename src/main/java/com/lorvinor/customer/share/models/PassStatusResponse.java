package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The status of a share request that answers with nothing more (SUCCESS or FAILURE).
 */
public class PassStatusResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
