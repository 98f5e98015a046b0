package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The answer to a ride estimate: its status, the estimates by category id, and the reason shown
 * when it failed.
 */
public class RideEstimateResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("text")
    public String mText;

    @SerializedName("fare_estimates")
    public HashMap<String, CategoryEstimate> fareEstimates;
}
