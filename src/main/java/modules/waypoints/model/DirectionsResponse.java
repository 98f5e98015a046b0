package modules.waypoints.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of the directions service for a route through the stops: its routes, each with the
 * encoded overview polyline of the whole route.
 */
public class DirectionsResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("routes")
    public List<Route> routes;

    public static class Route {
        @SerializedName("overview_polyline")
        public OverviewPolyline overviewPolyline;
    }

    public static class OverviewPolyline {
        /** The route encoded as a polyline. */
        @SerializedName("points")
        public String points;
    }

    /**
     * The overview polyline of the first route, or null when there is none.
     */
    public OverviewPolyline overViewPolyline() {
        if (routes == null || routes.isEmpty() || routes.get(0) == null) {
            return null;
        }
        return routes.get(0).overviewPolyline;
    }
}
