package com.lorvinor.customer.model;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A pickup point of a zone (an airport, a station...), where rides of the zone start.
 */
public class ZonePickupPoint extends PickupPoint {

    public ZonePickupPoint(String pickupPointName, LatLng latLng) {
        super(pickupPointName, latLng);
    }
}
