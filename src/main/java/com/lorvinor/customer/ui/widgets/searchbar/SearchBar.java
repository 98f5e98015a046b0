package com.lorvinor.customer.ui.widgets.searchbar;

import com.lorvinor.customer.model.LocationData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The search bar of the map: its fields (0 the pickup, 1 the drop, then the stops), its mode
 * (0 the pickup, a higher one the way points) and whether the map pointer is shown, which it is
 * not in a zone.
 */
public class SearchBar extends SearchBarController {

    public static final int MODE_PICKUP = 0;
    public static final int MODE_WAYPOINT = 2;

    private final List<LocationData> fields = new ArrayList<>();
    private int mode = MODE_PICKUP;
    private boolean zoneMode;

    public SearchBar(WeakReference<? extends SearchBarListener> listenerRef) {
        super(listenerRef);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isWaypointMode() {
        return mode == MODE_WAYPOINT;
    }

    public LocationData getField(int index) {
        return index < fields.size() ? fields.get(index) : null;
    }

    public void setField(int index, LocationData location) {
        while (fields.size() <= index) {
            fields.add(null);
        }
        fields.set(index, location);
    }

    public void enterZoneMode() {
        zoneMode = true;
    }

    public void exitZoneMode() {
        zoneMode = false;
    }

    public boolean isPointerVisible() {
        return !zoneMode;
    }
}
