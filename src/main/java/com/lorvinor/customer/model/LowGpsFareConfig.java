package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fare texts the confirmation panel shows when the pickup comes from a low-accuracy GPS fix:
 * the total fare and the fare revised for the corrected pickup.
 */
public class LowGpsFareConfig {

    @SerializedName("total_fare_text")
    public String mTotalFareText;

    @SerializedName("revised_fare_text")
    public String mRevisedFareText;
}
