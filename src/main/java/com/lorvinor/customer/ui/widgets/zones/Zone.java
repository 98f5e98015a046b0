package com.lorvinor.customer.ui.widgets.zones;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.PickupPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A pickup zone (an airport, a station...): its id, name and type, its boundary and the pickup
 * points rides of the zone start from.
 */
public class Zone {

    private final int zoneId;
    private final String name;
    private final String type;
    private final List<LatLng> boundary;
    private final List<PickupPoint> pickupPoints;

    public Zone(int zoneId, String name, String type, List<LatLng> boundary, List<PickupPoint> pickupPoints) {
        this.zoneId = zoneId;
        this.name = name;
        this.type = type;
        this.boundary = boundary != null ? boundary : new ArrayList<>();
        this.pickupPoints = pickupPoints != null ? pickupPoints : new ArrayList<>();
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<LatLng> getBoundary() {
        return boundary;
    }

    public List<PickupPoint> getPickupPoints() {
        return pickupPoints;
    }

    /** Whether the point lies inside the zone's boundary (ray casting over the polygon). */
    public boolean contains(LatLng point) {
        if (point == null || boundary.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = boundary.size() - 1; i < boundary.size(); j = i++) {
            LatLng a = boundary.get(i);
            LatLng b = boundary.get(j);
            if ((a.longitude > point.longitude) != (b.longitude > point.longitude)
                    && point.latitude < (b.latitude - a.latitude) * (point.longitude - a.longitude)
                    / (b.longitude - a.longitude) + a.latitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
