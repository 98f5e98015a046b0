package com.lorvinor.customer.model;

/**
 * The tip value is held as a string, not as a number.
 */
public class DriverTipData {

    @com.google.gson.t.c("display_text")
    public String mTipText;

    @com.google.gson.t.c("value")
    public String mTipValue;
}
