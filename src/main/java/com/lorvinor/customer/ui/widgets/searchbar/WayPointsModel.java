package com.lorvinor.customer.ui.widgets.searchbar;

import com.lorvinor.customer.model.LocationData;

import java.util.ArrayList;
import java.util.List;

/**
 * The stops of a ride in order: the pickup first, then the way points, the drop last.
 */
public class WayPointsModel {

    private final List<LocationData> locations;

    public WayPointsModel(List<LocationData> locations) {
        this.locations = locations != null ? locations : new ArrayList<LocationData>();
    }

    /** The stop at the index, or null past the end. */
    public LocationData getLocation(int index) {
        return index >= 0 && index < locations.size() ? locations.get(index) : null;
    }
}
