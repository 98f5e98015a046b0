/*
 * Receives the result of resolving a place: its coordinates together with the place, or a failure.
 */
package com.lorvinor.customer.ui.search;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.PlaceSuggestion;

public interface SearchCallback {
    void onLocationResolved(LatLng latLng,
                            PlaceSuggestion place);

    void onLocationFailed();
}
