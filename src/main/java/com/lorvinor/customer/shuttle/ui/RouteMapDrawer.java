/*
 * Draws a shuttle route on a map and keeps hold of every marker and polyline it adds. The camera
 * is fitted to the route's stops, the pathway is drawn as a polyline, and each stop gets a marker.
 * Each added marker and polyline is kept in this object's lists, so clear can remove exactly those
 * later. All calls share the same map and animate setting. Null lists and null points are dropped
 * before anything is drawn.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Polyline;
import com.lorvinor.customer.R;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.shuttle.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a shuttle route on the map: the camera fitted to its stops, the pathway between them and a
 * marker for each stop; clear removes all it drew. With animate the camera moves are animated.
 */
public class RouteMapDrawer {

    private final Context context;
    private final MapController map;
    private final boolean animate;
    /**
     * Only what this drawer added is listed here, so clear leaves other drawings on the map alone.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();

    public RouteMapDrawer(Context context, MapController map, boolean animate) {
        this.context = context;
        this.map = map;
        this.animate = animate;
    }

    /** Fits the camera to the stops within a view of the given size (a size of 0 leaves it to the map). */
    public void fitToBounds(List<GeoPoint> stops, int width, int height) {
        // A null list gives an empty one and null entries are skipped, so with no usable stop, or
        // no map, the camera does not move.
        List<LatLng> points = toLatLngs(stops);
        if (map == null || points.isEmpty()) {
            return;
        }
        // The padding keeps the outermost stops away from the edges of the view.
        RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder().points(points)
                .padding(context.getResources().getDimensionPixelSize(R.dimen.margin_20));
        // A width or height of 0 or less is not passed on, so the builder keeps its own default
        // for that side.
        if (width > 0) {
            builder.setWidth(width);
        }
        if (height > 0) {
            builder.setHeight(height);
        }
        if (animate) {
            map.animateCamera(builder.build());
        } else {
            map.moveCamera(builder.build());
        }
    }

    /**
     * This only fits the camera to the stops; the pathway and markers come from drawPathway and
     * addStopMarkers.
     */
    public void drawRoute(List<GeoPoint> stops, int width, int height) {
        fitToBounds(stops, width, height);
    }

    public void drawPathway(List<GeoPoint> pathway, int color) {
        Polyline line = MapUtils.drawPolyline(map, toLatLngs(pathway), color);
        // A polyline is tracked only when one was drawn, so clear never sees a null.
        if (line != null) {
            lines.add(line);
        }
    }

    public void addStopMarkers(List<GeoPoint> stops, int iconRes) {
        if (stops == null) {
            return;
        }
        for (GeoPoint stop : stops) {
            addStopMarker(stop, iconRes);
        }
    }

    /**
     * A null map or a null stop adds nothing, and a marker is kept only if one was returned.
     */
    public void addStopMarker(GeoPoint stop, int iconRes) {
        if (map == null || stop == null) {
            return;
        }
        Marker marker = MapUtils.addMarker(map, MapUtils.toLatLng(stop), iconRes);
        if (marker != null) {
            markers.add(marker);
        }
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        // The lists are emptied after removal, so a second clear does nothing.
        markers.clear();
        for (Polyline line : lines) {
            line.remove();
        }
        lines.clear();
    }

    private static List<LatLng> toLatLngs(List<GeoPoint> points) {
        List<LatLng> latLngs = new ArrayList<>();
        if (points != null) {
            for (GeoPoint point : points) {
                if (point != null) {
                    latLngs.add(MapUtils.toLatLng(point));
                }
            }
        }
        return latLngs;
    }
}
