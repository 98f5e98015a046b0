/*
 * Gson model holding a display text and value from the display_text and value keys.
 */
package com.lorvinor.customer.model;

public class DifferentialFareBreakUpResponse {
    @com.google.gson.annotations.SerializedName("display_text")
    public String mDisplayText;

    @com.google.gson.annotations.SerializedName("value")
    public String mValue;
}
