package com.lorvinor.customer.outstation.model;

/**
 * Fields stay public and assignable because OutstationFeatures$$Parcelable fills them one by one.
 */
public class OutstationFeatures {

    @com.google.gson.t.c("icon_url")
    public String iconUrl;

    @com.google.gson.t.c("text")
    public String text;
}
