/*
 * Pairs a text label with a LatLng; both are public final fields set once by the constructor.
 */
package yoda.rearch.map;

import com.google.android.m4b.maps.model.LatLng;

public class LocationLabel {
    public final String label;
    public final LatLng position;

    public LocationLabel(String label, LatLng position) {
        this.label = label;
        this.position = position;
    }
}
