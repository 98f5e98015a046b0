/*
 * Wraps the estimate_breakup list, which stays null when that key is absent.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EstimationDetails {
    @SerializedName("estimate_breakup")
    public List<EstimateBreakup> mEstimateBreakup;
}
