package yoda.rearch.map;

import com.google.android.m4b.maps.model.LatLng;

/**
 * The animated line from one point to another: its length, whether it animates, and the radius
 * drawn around the end when showRadius is set.
 */
public class RouteOptions {
    public LatLng from;
    public LatLng to;
    public boolean animate;
    public float distance;
    public float radius;
    public boolean showRadius;

    public RouteOptions() {
    }

    public RouteOptions(LatLng from, LatLng to, boolean animate, float distance, float radius, boolean showRadius) {
        this.from = from;
        this.to = to;
        this.animate = animate;
        this.distance = distance;
        this.radius = radius;
        this.showRadius = showRadius;
    }
}
