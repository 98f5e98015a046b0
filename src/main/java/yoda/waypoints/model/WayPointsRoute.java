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
}
