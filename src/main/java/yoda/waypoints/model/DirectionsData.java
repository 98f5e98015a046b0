package yoda.waypoints.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the waypoint directions call: the route through the way points as an overview
 * polyline (the way point screen draws it).
 */
public class DirectionsData {

    @SerializedName("overview_polyline")
    public OverviewPolyline overviewPolyline;

    /** The route's overview line; null when the reply has none. */
    public OverviewPolyline overViewPolyline() {
        return overviewPolyline;
    }

    /** The route as one encoded polyline. */
    public static class OverviewPolyline {
        @SerializedName("points")
        public String points;
    }
}
