package com.lorvinor.customer.ui.widgets.searchbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvinor.customer.R;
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
    private View view;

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

    /** Makes the bar's own view (pickup and drop entries); editable lets a tap open their search. */
    public void init(Context context, boolean editable) {
        view = LayoutInflater.from(context).inflate(R.layout.stub_suggestion_search, null, false);
        bindView(view);
        setEnabled(editable);
    }

    public View getView() {
        return view;
    }

    /** Shows the address in the entry (0 the pickup, 1 the drop). */
    public void setAddress(String address, int index) {
        setLocationText(address, index);
    }
}
