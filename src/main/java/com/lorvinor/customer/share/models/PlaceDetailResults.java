package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The details of one place from the geo API: its formatted address, its kind and where it lies.
 * getLat and getLng give 0 when the answer carries no location.
 */
public class PlaceDetailResults {

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("place_type")
    public String placeType;

    @SerializedName("geometry")
    private Geometry geometry;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public double getLat() {
        return geometry != null && geometry.location != null ? geometry.location.lat : 0;
    }

    public double getLng() {
        return geometry != null && geometry.location != null ? geometry.location.lng : 0;
    }

    public static class Geometry {
        @SerializedName("location")
        Location location;
    }

    public static class Location {
        @SerializedName("lat")
        double lat;

        @SerializedName("lng")
        double lng;
    }
}
