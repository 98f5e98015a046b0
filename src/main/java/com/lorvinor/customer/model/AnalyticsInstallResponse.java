/*
 * Holds the reply to an install analytics call, namely its request type and status, as Gson reads
 * them from JSON.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class AnalyticsInstallResponse {
    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }

    @SerializedName("request_type")
    private String requestType;
    private String status;
}
