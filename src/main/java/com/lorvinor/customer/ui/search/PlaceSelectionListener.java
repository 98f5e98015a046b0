package com.lorvinor.customer.ui.search;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.PlaceSuggestion;

/**
 * Receives the place the user picked, with its coordinates.
 */
public interface PlaceSelectionListener {
    void onPlaceSelected(LatLng latLng, PlaceSuggestion place, boolean isFavouriteClicked);
}
