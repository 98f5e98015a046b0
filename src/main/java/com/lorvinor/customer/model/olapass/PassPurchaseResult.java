package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

/** The pass bought, with the texts of the success page. */
public class PassPurchaseResult {
    public PassItems pass;
    public String header;
    @SerializedName("sub_header")
    public String subHeader;
    public String notes;
    public String text;
    @SerializedName("cta_text")
    public String ctaText;
}
