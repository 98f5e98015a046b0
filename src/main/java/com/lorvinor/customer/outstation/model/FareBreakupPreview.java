/*
 * A fare breakup as parsed from JSON: an ordered list of FareDetail rows plus the fareBreakupCta
 * string.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FareBreakupPreview {

    @SerializedName("details")
    public List<FareDetail> fareDetails;

    @SerializedName("fare_breakup_cta")
    public String fareBreakupCta;

}
