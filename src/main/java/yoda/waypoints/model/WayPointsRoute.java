package yoda.waypoints.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the waypoint directions call: the pickup and the stops in ride order.
 */
public class WayPointsRoute {

    @SerializedName("source")
    public WayPointsDetails source;

    @SerializedName("waypoints")
    public List<WayPointsDetails> waypoints;

    public WayPointsRoute(WayPointsDetails source, List<WayPointsDetails> waypoints) {
        this.source = source;
        this.waypoints = waypoints;
    }

    /** The same body from the pickup and stops as the older booking panel keeps them. */
    public WayPointsRoute(Waypoint source, List<Waypoint> waypoints) {
        this(toDetails(source), new java.util.ArrayList<WayPointsDetails>());
        if (waypoints != null) {
            for (Waypoint waypoint : waypoints) {
                this.waypoints.add(toDetails(waypoint));
            }
        }
    }

    private static WayPointsDetails toDetails(Waypoint waypoint) {
        if (waypoint == null) {
            return null;
        }
        WayPointsDetails details = new WayPointsDetails();
        details.setLat(waypoint.lat);
        details.setLng(waypoint.lng);
        details.setPlaceId(waypoint.placeId);
        return details;
    }
}
