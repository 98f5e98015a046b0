package com.lorvinor.customer.ui.widgets.zones;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Follows the pickup as it moves and tells whether it is inside the zone.
 */
public class ZoneChangeTracker {

    private final Zone zone;
    private boolean inside;

    public ZoneChangeTracker(Zone zone) {
        this.zone = zone;
    }

    public boolean isInsideZone(LatLng latLng) {
        return zone != null && zone.contains(latLng);
    }

    public void onLocationUpdated(LatLng latLng) {
        inside = isInsideZone(latLng);
    }

    public boolean isInside() {
        return inside;
    }
}
