/*
 * Records a place suggestion with its coordinates and a timestamp; the constructor sets all three
 * and no method here changes them afterwards.
 */
package yoda.rearch.core.rideservice.search.model;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.PlaceSuggestion;

public class SearchPlaceEntry {
    private PlaceSuggestion place;
    private LatLng latLng;
    private long timestamp;

    public SearchPlaceEntry(PlaceSuggestion place, LatLng latLng, long timestamp) {
        this.place = place;
        this.latLng = latLng;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public PlaceSuggestion getPlace() {
        return place;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
