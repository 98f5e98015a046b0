/*
 * Icon URL and text pair that Gson fills from the icon_url and text keys.
 */
package com.lorvinor.customer.outstation.model;

public class OutstationFeatures {

    @com.google.gson.annotations.SerializedName("icon_url")
    public String iconUrl;

    @com.google.gson.annotations.SerializedName("text")
    public String text;
}
