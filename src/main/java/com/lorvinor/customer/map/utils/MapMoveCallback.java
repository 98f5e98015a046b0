package com.lorvinor.customer.map.utils;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Told when a camera move of the map ends, whether it finished or was cancelled, with the camera's
 * target at that moment.
 */
public interface MapMoveCallback {

    void onMapMoved(MapMovedState state, LatLng latLng);
}
