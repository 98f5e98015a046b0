/*
 * Geometry helpers for zone polygons. zonePoints turns a ZoneConfig's bounds into LatLng vertices,
 * and isInsideZone counts ray crossings over consecutive vertex pairs using isEdgeCrossingRay.
 * nearestPickupPointInZone uses that test to gate a nearest-point search over the zone's pickup
 * points. Throughout, latitude is treated as x and longitude as y.
 */
package yoda.rearch.core.rideservice.search;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.core.rideservice.search.model.CategoryChoice;
import yoda.rearch.models.PickupPoint;
import yoda.rearch.models.ZoneConfig;
import yoda.utils.ObjectsUtils;

public class ZoneUtils {


    // Ray-casting step: whether the edge between the two points crosses the ray from the click point.
    public static boolean isEdgeCrossingRay(LatLng clickPoint, LatLng firstPoint, LatLng secondPoint) {
        double x1 = firstPoint.latitude;
        double x2 = secondPoint.latitude;
        double y1 = firstPoint.longitude;
        double y2 = secondPoint.longitude;
        double x = clickPoint.latitude;
        double y = clickPoint.longitude;
        // Quick rejects: the edge's latitudes must not lie wholly on one side of the point's
        // latitude, and the edge must not lie wholly at smaller longitude.
        if ((x1 > x && x2 > x) || (x1 < x && x2 < x) || (y1 < y && y2 < y)) return false;
        // A constant-longitude edge would make the slope below divide by zero, so it counts as
        // crossing whenever it lies at greater longitude.
        if (y1 == y2) return y1 > y;
        // Solves the edge line x = m*y + b for y at the point's latitude. For example, edge
        // (0,0)-(2,2) with point (1,0) gives m=1, b=0 and yy=1 > 0, so the edge crosses.
        double m = (x1 - x2) / (y1 - y2);
        double b = -y1 * m + x1;
        double yy = (x - b) / m;
        return yy > y;
    }

    public static List<LatLng> zonePoints(ZoneConfig zoneConfig) {
        List<LatLng> points = new ArrayList<>();
        if (ObjectsUtils.isNotNull(zoneConfig.getZoneInfo())) {
            List<List<Double>> bounds = zoneConfig.getZoneInfo().getBounds();
            if (bounds != null) {
                for (List<Double> bound : bounds) {
                    // Each bound is read as [latitude, longitude] by position.
                    points.add(new LatLng(bound.get(0), bound.get(1)));
                }
            }
        }
        return points;
    }

    public static CategoryChoice nearestPickupPointInZone(LatLng locationData, ZoneConfig zone) {
        if (locationData == null || zone == null) return null;
        return isInsideZone(locationData, zone) ? nearestPickupPoint(locationData, zone) : null;
    }

    public static CategoryChoice nearestPickupPoint(LatLng locationData, ZoneConfig zone) {
        List<PickupPoint> pickupPoints = zone.getPickupPoints();
        double min = Double.MAX_VALUE;
        int minIndex = -1;
        PickupPoint minPickupPoint = null;
        if (ObjectsUtils.isNotEmptyList(pickupPoints)) {
            for (int i = 0; i < pickupPoints.size(); i++) {
                PickupPoint point = pickupPoints.get(i);
                LatLng latLng = new LatLng(point.getLat(), point.getLng());
                double distance = GeoUtils.distance(locationData, latLng);
                // Because the comparison is <=, the later point in the list wins when two
                // distances are equal. An empty or missing list leaves minIndex at -1, so the
                // method returns null.
                if (distance <= min) {
                    minIndex = i;
                    min = distance;
                    minPickupPoint = point;
                }
            }
        }
        return minIndex != -1 && minPickupPoint != null ? new CategoryChoice(minIndex, minPickupPoint) : null;
    }

    // An odd number of edge crossings means the point lies inside the zone.
    public static boolean isInsideZone(LatLng clickPoint, ZoneConfig zoneConfig) {
        int interceptCount = 0;
        List<LatLng> points = zonePoints(zoneConfig);
        // Pairs each vertex with the next one. The closing last-to-first edge is tested only if
        // the bounds list repeats the first vertex at its end.
        for (int i = 0; i < points.size() - 1; i++) {
            boolean doesCross = isEdgeCrossingRay(clickPoint, points.get(i), points.get(i + 1));
            if (doesCross)
                interceptCount++;
        }

        return (interceptCount % 2 == 1);
    }
}
