package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a bill: its label and amount, and an optional note under them.
 */
public class BreakupDetails {

    @SerializedName("title")
    private String title;

    @SerializedName("value")
    private String value;

    @SerializedName("sub_text")
    private String subText;

    public String title() {
        return title;
    }

    public String value() {
        return value;
    }

    public String subText() {
        return subText;
    }
}
