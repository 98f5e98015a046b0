package com.lorvinor.customer.app;

import android.content.Context;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cabs near the pickup on the map: a marker a cab, of the selected category.
 */
public class CabPathTracker {

    private final Context context;
    private final MapController mapController;
    private final Map<CabInfo, Marker> markers = new HashMap<>();
    private final List<CabInfo> cabs = new ArrayList<>();
    private CabCategoryInfo categoryInfo;
    private MapHost callback;
    private boolean animating;
    private LatLng pickupLocation;
    private Marker cabMarker;
    private LatLng cabPosition;
    private float cabBearing;
    private int rideStage;
    private boolean followCamera = true;

    public CabPathTracker(Context context, MapController mapController) {
        this.context = context;
        this.mapController = mapController;
    }

    public void setCallback(MapHost callback) {
        this.callback = callback;
    }

    /** The category whose cabs are drawn next. */
    public void setCategoryInfo(CabCategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /** Keeps the cabs to draw; with an icon they are drawn at once. */
    public void showCabs(List<CabInfo> list, boolean hasIcon) {
        cabs.clear();
        if (list != null) {
            cabs.addAll(list);
        }
        if (hasIcon) {
            drawMarkers();
        }
    }

    /** A marker at each kept cab. */
    public void drawMarkers() {
        clearMarkers();
        if (mapController == null) {
            return;
        }
        for (CabInfo cab : cabs) {
            Marker marker = mapController.addMarker(new MarkerOptions()
                    .position(new LatLng(cab.getLatitude(), cab.getLongitude())));
            if (marker != null) {
                markers.put(cab, marker);
            }
        }
    }

    /** Where the ride starts: the cab's path is drawn from here. */
    public void setPickupLocation(LatLng pickup) {
        this.pickupLocation = pickup;
    }

    public void setStart(LatLng pickup) {
        setPickupLocation(pickup);
    }

    /** The tracked cab is now at the position, heading along the bearing. */
    public void updateCabLocation(LatLng position, float accuracy, float bearing) {
        if (position == null) {
            return;
        }
        cabPosition = position;
        cabBearing = bearing;
        if (cabMarker == null && mapController != null) {
            cabMarker = mapController.addMarker(new MarkerOptions().position(position).rotation(bearing));
        } else if (cabMarker != null && !animating) {
            cabMarker.setPosition(position);
            cabMarker.setRotation(bearing);
        }
    }

    public void updatePosition(LatLng position, float accuracy, float bearing) {
        updateCabLocation(position, accuracy, bearing);
    }

    /** Moves the tracked cab's marker to its last position. */
    public void animateCab() {
        if (cabMarker != null && cabPosition != null) {
            cabMarker.setPosition(cabPosition);
            cabMarker.setRotation(cabBearing);
        }
    }

    /** The ride's stage: 2 the cab on its way to the pickup, 3 at the pickup, 4 on the trip. */
    public void setRideStage(int stage) {
        this.rideStage = stage;
    }

    /** Whether updateCamera keeps the tracked cab in view. */
    public void setFollowCamera(boolean follow) {
        this.followCamera = follow;
    }

    /** While following, frames the tracked cab, with the pickup until the trip starts. */
    public void updateCamera() {
        if (!followCamera || mapController == null || cabPosition == null) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(cabPosition);
        if (rideStage < 4 && pickupLocation != null) {
            bounds.include(pickupLocation);
        }
        mapController.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    /** Draws the cabs and the tracked cab again. */
    public void refresh() {
        drawMarkers();
        animateCab();
    }

    /** Cabs move between their positions while the animation runs. */
    public void startCabAnimation() {
        animating = categoryInfo != null && categoryInfo.isSmoothCab();
    }

    public void clearMarkers() {
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
    }

    public void clearCabs() {
        clearMarkers();
        cabs.clear();
    }

    public void clear() {
        clearCabs();
        if (cabMarker != null) {
            cabMarker.remove();
            cabMarker = null;
        }
        animating = false;
    }

    public void reset() {
        clear();
        categoryInfo = null;
    }
}
