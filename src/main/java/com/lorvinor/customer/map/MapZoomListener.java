package com.lorvinor.customer.map;

import com.google.android.m4b.maps.c_2;

/**
 * Told of the zoom gestures on the map: a pinch starting (W0), each zoom step (onZoom), the pinch
 * ending (N0), and a double tap that zooms in and calls back when the camera has moved
 * (onZoomIn).
 */
public interface MapZoomListener {
    void onZoom(float zoom);

    void onZoomIn(c_2.a_2 callback);

    void W0();

    void N0();
}
