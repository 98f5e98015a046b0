package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "location" point of a geocoding result's geometry.
 */
public class GoogleLocation {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
