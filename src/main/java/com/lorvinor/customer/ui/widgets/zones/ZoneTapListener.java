package com.lorvinor.customer.ui.widgets.zones;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Told of a tap on a zone of the map, and asked whether a point lies inside the zone.
 */
public interface ZoneTapListener {

    void onZoneTapped(LatLng latLng);

    boolean isInsideZone(LatLng latLng);
}
