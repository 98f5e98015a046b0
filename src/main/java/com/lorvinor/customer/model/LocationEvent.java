package com.lorvinor.customer.model;

import android.location.Location;

/** A new fix of the device's location, posted on the event bus to the screens that follow it. */
public class LocationEvent {

    private final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
