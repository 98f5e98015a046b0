package com.lorvinor.customer.map;

import android.view.View;

import com.google.android.m4b.maps.model.Marker;

/**
 * Supplies the info window shown for a marker and hears taps on it.
 */
public interface InfoWindowListener {

    View getInfoView(Marker marker);

    void onInfoWindowClick(Marker marker);
}
