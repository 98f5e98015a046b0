package com.lorvinor.customer.location;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Gives the location the booking screen centres on.
 */
public class LocationProvider {

    private LatLng latLng;

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
