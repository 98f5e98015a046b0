package com.lorvinor.customer.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.Dash;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PatternItem;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.m4b.maps.model.q;
import com.lorvinor.customer.R;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.shuttle.model.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drawing on a screen's map (markers, routes, dotted walking paths) and the position helpers the
 * map screens share. Every drawing call returns null when there is no map.
 */
public final class MapUtils {

    /**
     * Below this distance in metres a new position counts as the same place: GPS fixes wander
     * within it.
     */
    private static final float MOVE_THRESHOLD_METERS = 50f;
    private static final float ROUTE_WIDTH = 8f;
    private static final float WALK_WIDTH = 6f;
    /** Pattern item types, as the map reads them: a dash, then a gap. */
    private static final int PATTERN_GAP = 2;

    private MapUtils() {
    }

    public static Marker addMarker(MapController map, MarkerOptions options) {
        return map != null && options != null ? map.addMarker(options) : null;
    }

    /**
     * A marker at the position with the given icon, its bottom centre on the position.
     */
    public static Marker addMarker(MapController map, LatLng position, int iconRes) {
        if (position == null) {
            return null;
        }
        return addMarker(map, new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    /**
     * A marker at the position with the given icon, its centre on the position.
     */
    public static Marker addCustomMarker(MapController map, LatLng position, int iconRes) {
        Marker marker = addMarker(map, position, iconRes);
        if (marker != null) {
            marker.setAnchor(0.5f, 0.5f);
        }
        return marker;
    }

    /**
     * One marker with the given icon at each position.
     */
    public static List<Marker> addMarkers(MapController map, List<? extends LatLng> positions, int iconRes) {
        List<Marker> markers = new ArrayList<>();
        if (positions != null) {
            for (LatLng position : positions) {
                Marker marker = addMarker(map, position, iconRes);
                if (marker != null) {
                    markers.add(marker);
                }
            }
        }
        return markers;
    }

    public static List<Marker> drawMarkers(MapController map, List<? extends LatLng> positions, int iconRes) {
        return addMarkers(map, positions, iconRes);
    }

    /**
     * A solid line through the points in the given colour.
     */
    public static q drawPolyline(MapController map, List<? extends h_2> points, int color) {
        if (map == null || points == null || points.size() < 2) {
            return null;
        }
        return map.getMap().addPolyline(new PolylineOptions().addAll(points).width(ROUTE_WIDTH).color(color));
    }

    public static q addPolyline(MapController map, List<? extends h_2> points, int color) {
        return drawPolyline(map, points, color);
    }

    /**
     * A dotted line from one point to the other, as a walk is shown.
     */
    public static q drawDottedLine(MapController map, LatLng from, LatLng to, Context context) {
        if (from == null || to == null) {
            return null;
        }
        return addWalkPolyline(map, Arrays.asList(from, to), context);
    }

    public static q drawWalkingPath(MapController map, LatLng from, LatLng to, Context context) {
        return drawDottedLine(map, from, to, context);
    }

    public static q addWalkLine(MapController map, LatLng from, LatLng to, Context context) {
        return drawDottedLine(map, from, to, context);
    }

    /**
     * A dotted line through the points, as a walk is shown.
     */
    public static q addWalkPolyline(MapController map, List<? extends h_2> points, Context context) {
        if (map == null || points == null || points.size() < 2) {
            return null;
        }
        int color = context != null ? ContextCompat.getColor(context, R.color.pickup_drop_line_color) : Color.GRAY;
        List<PatternItem> pattern = Arrays.asList(new Dash(WALK_WIDTH), new PatternItem(PATTERN_GAP, WALK_WIDTH));
        return map.getMap().addPolyline(new PolylineOptions().addAll(points).width(WALK_WIDTH)
                .color(color).pattern(pattern));
    }

    /**
     * The point halfway along the path, by the number of points; null for an empty path.
     */
    public static LatLng getMidPoint(List<? extends LatLng> path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return path.get(path.size() / 2);
    }

    /**
     * True when either position is missing or they lie farther apart than a GPS fix wanders.
     */
    public static boolean hasMoved(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return true;
        }
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0] > MOVE_THRESHOLD_METERS;
    }

    /**
     * True when both positions are given and have exactly the same coordinates.
     */
    public static boolean isSameLocation(LatLng one, LatLng two) {
        return one != null && two != null && one.latitude == two.latitude && one.longitude == two.longitude;
    }

    public static LatLng toLatLng(GeoPoint point) {
        return point != null ? new LatLng(point.getLat(), point.getLng()) : null;
    }

    public static List<LatLng> toLatLngList(LatLng position) {
        return position != null ? Collections.singletonList(position) : Collections.<LatLng>emptyList();
    }

    public static h_2 toMapPoint(LatLng position) {
        return position;
    }

    /**
     * True when the way point at the index is the last one, the drop.
     */
    public static boolean isDropPoint(int index, List<?> wayPoints) {
        return wayPoints != null && index == wayPoints.size() - 1;
    }

    /**
     * A marker icon that shows the text on a white label.
     */
    public static BitmapDescriptor createMarkerIcon(Context context, String text) {
        return BitmapDescriptorFactory.fromBitmap(createLabelBitmap(context, text));
    }

    /**
     * The text on a white label, as a bitmap (for a marker icon).
     */
    public static Bitmap createLabelBitmap(Context context, String text) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        String label = text != null ? text : "";
        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        int padding = (int) (6 * density);
        int width = Math.max(1, bounds.width() + 2 * padding);
        int height = Math.max(1, bounds.height() + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, background);
        canvas.drawText(label, padding - bounds.left, padding - bounds.top, textPaint);
        return bitmap;
    }
}
