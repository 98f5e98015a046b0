package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model to capture trip package info for different duration of trip
 */

public class TripPackage {

    /**
     * Fare and days stay as strings here; this model does no numeric parsing.
     */
    @SerializedName("price")
    public String tripFare;

    @SerializedName("days")
    public String tripDays;

    @SerializedName("alert_sub_text")
    public String alertSubText;

}
