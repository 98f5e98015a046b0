package com.lorvinor.customer.model;

/** A place a request is made from: its latitude and longitude, and whether it is the booking's pickup. */
public class LocationInfo {
    private final String lat;
    private final String lng;
    private final boolean pickupLocation;

    public LocationInfo(String lat, String lng, boolean pickupLocation) {
        this.lat = lat;
        this.lng = lng;
        this.pickupLocation = pickupLocation;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public boolean isPickupLocation() {
        return pickupLocation;
    }
}
