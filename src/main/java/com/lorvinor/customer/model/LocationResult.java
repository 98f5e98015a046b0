/*
 * Gson model that exposes only the geometry object of a JSON location result.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class LocationResult {
    public Geometry getGeometry() {
        return geometry;
    }

    @SerializedName("geometry")
    private Geometry geometry;
}
