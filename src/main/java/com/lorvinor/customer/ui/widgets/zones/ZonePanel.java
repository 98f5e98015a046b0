package com.lorvinor.customer.ui.widgets.zones;

import com.google.android.m4b.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The zone picker of the search panel: the markers of the zone's pickup points, one of them
 * selected.
 */
public class ZonePanel {

    private final List<Marker> markers = new ArrayList<>();
    private int selectedIndex = -1;

    public void setMarkers(List<Marker> markers) {
        this.markers.clear();
        if (markers != null) {
            this.markers.addAll(markers);
        }
    }

    public Marker getMarker(int index) {
        return index >= 0 && index < markers.size() ? markers.get(index) : null;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Shows the selected marker above the others. */
    public void refresh() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).setZIndex(i == selectedIndex ? 1f : 0f);
        }
    }
}
