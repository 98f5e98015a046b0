package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * A point on the map by latitude and longitude, such as a point of a cab's GPS trail or a stop
 * to navigate to.
 */
public class GeoPoint {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    public GeoPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
