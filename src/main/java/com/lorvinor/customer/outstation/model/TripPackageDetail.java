/*
 * Holds outstation trip package data, which Gson parses from the JSON keys named in the
 * annotations, and which is passed between components through its Parcel wrapper.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Model class to capture trip package details for outstation trip
 */

public class TripPackageDetail {

    @SerializedName("enabled")
    public boolean isEnable;

    @SerializedName("cabs_left_text")
    public String cabsLeftText;

    @SerializedName("cabs_left_text_color")
    public String cabsLeftTextColor;

    @SerializedName("demand_text")
    public String demandText;

    @SerializedName("trip_packages")
    public Map<String, TripPackage> tripPackages;

    /**
     * Without SerializedName, Gson maps this field from a JSON key matching the field name.
     */
    public String description;
}
