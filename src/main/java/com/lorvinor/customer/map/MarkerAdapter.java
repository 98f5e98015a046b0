package com.lorvinor.customer.map;

import android.view.View;

import com.google.android.m4b.maps.model.Marker;

/**
 * Gives the view of a marker's info window, and is told when that window is tapped.
 */
public interface MarkerAdapter {

    View getInfoView(Marker marker);

    void onInfoWindowClick(Marker marker);
}
