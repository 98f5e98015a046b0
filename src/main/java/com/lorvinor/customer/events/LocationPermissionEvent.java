package com.lorvinor.customer.events;

/**
 * Posted on the event bus for a location-permission step of the booking screen, with the request
 * code that asked for it (4224 opens the zone intro).
 */
public class LocationPermissionEvent {

    private final int requestCode;

    public LocationPermissionEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
