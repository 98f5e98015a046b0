package com.lorvinor.customer.map;

import com.google.android.m4b.maps.GoogleMap;

/**
 * Told of the zoom gestures that the map's touch handler turns into camera zooms, so the map zooms
 * about its centre: a pinch step by {@link #onZoom(float)}, a double tap by
 * {@link #onZoomIn(GoogleMap.CancelableCallback)}, and the start ({@code W0}) and end ({@code N0})
 * of a pinch.
 */
public interface MapZoomListener {

    void onZoom(float zoom);

    void onZoomIn(GoogleMap.CancelableCallback callback);

    void W0();

    void N0();
}
