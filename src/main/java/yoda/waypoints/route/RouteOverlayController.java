package yoda.waypoints.route;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Polyline;
import com.lorvinor.customer.R;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.utils.PolylineDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route on the map from its encoded polyline: the line, and an anchor point at each end of
 * it. removeRoute and removeAnchorPoints take them off again.
 */
public class RouteOverlayController {

    private final Activity activity;
    private final MapController mapController;
    private Polyline route;
    private final List<Marker> anchorPoints = new ArrayList<>();

    public RouteOverlayController(Activity activity, MapController mapController) {
        this.activity = activity;
        this.mapController = mapController;
    }

    /**
     * Replaces any route drawn before. A polyline of fewer than two points draws nothing.
     */
    public void drawRoute(String encodedPolyline) {
        removeRoute();
        removeAnchorPoints();
        List<LatLng> points = PolylineDecoder.decode(encodedPolyline, 10);
        route = MapUtils.drawPolyline(mapController, points,
                ContextCompat.getColor(activity, R.color.pickup_drop_line_color));
        if (route != null) {
            addAnchorPoint(points.get(0));
            addAnchorPoint(points.get(points.size() - 1));
        }
    }

    private void addAnchorPoint(LatLng position) {
        Marker marker = MapUtils.addCustomMarker(mapController, position, R.drawable.ic_location_dot);
        if (marker != null) {
            anchorPoints.add(marker);
        }
    }

    public void removeRoute() {
        if (route != null) {
            route.remove();
            route = null;
        }
    }

    public void removeAnchorPoints() {
        for (Marker marker : anchorPoints) {
            marker.remove();
        }
        anchorPoints.clear();
    }
}
