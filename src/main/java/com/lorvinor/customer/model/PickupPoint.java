package com.lorvinor.customer.model;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A fixed pickup point: its name and where it is.
 */
public class PickupPoint {

    private final String pickupPointName;
    private final LatLng latLng;

    public PickupPoint(String pickupPointName, LatLng latLng) {
        this.pickupPointName = pickupPointName;
        this.latLng = latLng;
    }

    public String getPickupPointName() {
        return pickupPointName;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
