package com.lorvinor.customer.map.utils;

import com.google.android.m4b.maps.model.Marker;

/**
 * Told when a marker of the map is tapped. Screens implement it under either method name; the map
 * calls both.
 */
public interface MarkerClickListener {

    default void onMarkerClick(Marker marker) {
    }

    default void onMarkerClicked(Marker marker) {
    }
}
