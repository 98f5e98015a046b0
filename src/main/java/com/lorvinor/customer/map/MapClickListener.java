package com.lorvinor.customer.map;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Told where the map was tapped.
 */
public interface MapClickListener {

    void onMapClick(LatLng latLng);
}
