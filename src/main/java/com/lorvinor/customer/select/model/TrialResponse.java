package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

/**
 * The answer to starting a Select trial: its status, the failure text, and the header, sub header,
 * bottom text and button text of the congratulations screen.
 */
public class TrialResponse implements Validatable {

    @SerializedName("status")
    public String status;

    @SerializedName("text")
    public String text;

    @SerializedName("header")
    public String header;

    @SerializedName("sub_header")
    public String subHeader;

    @SerializedName("bottom_text")
    public String bottomText;

    @SerializedName("cta_text")
    public String ctaText;

    @Override
    public boolean isValid() {
        // As with the other Select answers, only an exact "SUCCESS" status counts as valid.
        return "SUCCESS".equals(status);
    }
}
