/*
 * Gson model for a geometry block whose location key becomes a GoogleLocation, read and replaced
 * through the getter and setter.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class Geometry {

    @SerializedName("location_type")
    private String location_type;

    public GoogleLocation getLocation() {
        return location;
    }

    public void setLocation(GoogleLocation location) {
        this.location = location;
    }

    @SerializedName("location")
    private GoogleLocation location;
}
