package yoda.rearch.map;

import com.google.android.m4b.maps.model.h_2;

/**
 * Both fields are final but neither is checked for null.
 */
public class LocationLabel {
    public final String label;
    public final h_2 position;

    public LocationLabel(String label, h_2 position) {
        this.label = label;
        this.position = position;
    }
}
