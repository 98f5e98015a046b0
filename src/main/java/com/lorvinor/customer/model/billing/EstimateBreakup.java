/*
 * One estimate line from JSON: a display name, sub text and amount, all strings.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

public class EstimateBreakup {

    @SerializedName("display_name")
    public String mDisplayName;

    @SerializedName("sub_text")
    public String mSubText;

    @SerializedName("amount")
    public String mAmount;
}
