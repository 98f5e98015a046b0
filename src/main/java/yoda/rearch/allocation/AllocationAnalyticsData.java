/*
 * Collects the cancel-click attributes that AllocationAnalytics.reportBookingCancelClick reads.
 * Callers set the fields directly, and the drop coordinates come from the route's last waypoint.
 */
package yoda.rearch.allocation;

import java.util.ArrayList;

import yoda.waypoints.model.WayPointsDetails;

public class AllocationAnalyticsData {
    public String categoryId;
    public String pickupLat;
    public String pickupLng;
    public String dropLat;
    public String dropLng;
    public String reason;
    public String duration;

    /**
     * A null or empty list leaves earlier drop values untouched; otherwise the last waypoint's lat
     * and lng are stored as text.
     */
    public void updateDropCoordinates(ArrayList<WayPointsDetails> waypoints) {
        if (waypoints != null && !waypoints.isEmpty()) {
            WayPointsDetails wayPointsDetails = waypoints.get(waypoints.size() - 1);
            dropLat = String.valueOf(wayPointsDetails.getLat());
            dropLng = String.valueOf(wayPointsDetails.getLng());
        }
    }
}
