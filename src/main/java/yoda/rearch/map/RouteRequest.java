package yoda.rearch.map;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A walking or driving route to draw between two points: its length in metres, the radius within
 * which it is drawn as a dashed line, and whether the route marker moves along it.
 */
public class RouteRequest {
    public LatLng from;
    public LatLng to;
    public final boolean animated;
    public final float distance;
    public final float radius;
    public final boolean zoneRoute;

    public RouteRequest(LatLng from, LatLng to, boolean animated, float distance, float radius) {
        this(from, to, animated, distance, radius, false);
    }

    public RouteRequest(LatLng from, LatLng to, boolean animated, float distance, float radius, boolean zoneRoute) {
        this.from = from;
        this.to = to;
        this.animated = animated;
        this.distance = distance;
        this.radius = radius;
        this.zoneRoute = zoneRoute;
    }
}
