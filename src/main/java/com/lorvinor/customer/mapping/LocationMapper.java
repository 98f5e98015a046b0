package com.lorvinor.customer.mapping;

import com.lorvinor.customer.model.LocationData;

/**
 * Maps locations to the form the panels show.
 */
public class LocationMapper {

    /** The location as a panel shows it: its address and position, with no extra data. */
    public LocationData toPanelLocation(LocationData location) {
        if (location == null) {
            return null;
        }
        return new LocationData(location.getAddress(), location.getLatLng());
    }
}
