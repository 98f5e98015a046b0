/*
 * Gson model for a tip's display text and value from display_text and value.
 */
package com.lorvinor.customer.model;

public class DriverTipData {

    @com.google.gson.annotations.SerializedName("display_text")
    public String mTipText;

    @com.google.gson.annotations.SerializedName("value")
    public String mTipValue;
}
