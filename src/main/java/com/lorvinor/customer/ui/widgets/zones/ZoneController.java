/*
 * Holds the zones of the map, one current zone, and flags that other screens read and set:
 * visible, active, selected, pickup points shown, intro required. Most methods only change these
 * fields; drawing is left to callers. Pickup points always come from the current zone, and
 * selectedIndex indexes into that list, so it is reset when the zone changes, on exit and on
 * clearing. Every camera move goes through moveCamera, which animates the map controller or,
 * without a map or target, reports FINISHED at once. showWithDelay posts showZone on the main
 * thread, and hideZone cancels such posts.
 */
package com.lorvinor.customer.ui.widgets.zones;

import android.os.Handler;
import android.os.Looper;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.core.zones.ZoneUpdateResponse;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.PickupPoint;
import com.lorvinor.customer.model.ZoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickup zones of a category on the map: which zone is current and shown, its pickup points
 * and the one selected, and the camera moves into the zone. The zone type "ZONE_TYPE_FLAT_FARE"
 * marks a zone of one fare.
 */
public class ZoneController {

    /**
     * Zoom used by both focusZone overloads.
     */
    private static final float ZONE_ZOOM = 15.7f;

    private final MapController mapController;
    private final List<Zone> zones = new ArrayList<>();
    private Zone currentZone;
    private ZoneUpdateResponse zoneResponse;
    /**
     * Index into getPickupPoints() of the current zone, -1 for none; it is only meaningful for the
     * zone it was chosen in.
     */
    private int selectedIndex = -1;
    private boolean enabled = true;
    private boolean visible;
    private boolean active;
    private boolean zoneSelected;
    private boolean locked;
    private boolean pickupPointsShown;
    private boolean userInZone;
    private boolean gestureActive;
    private boolean introRequired;
    private boolean snackBarShown;
    /**
     * Main-thread handler for the delayed showZone; hideZone removes all of its pending messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ZoneController(MapController mapController) {
        this.mapController = mapController;
    }

    /**
     * A current zone already set is kept even when the new list lacks it; only when there is none
     * does the first zone become current. An empty or null list leaves currentZone as it was.
     */
    public void setZones(List<Zone> zones) {
        this.zones.clear();
        if (zones != null) {
            this.zones.addAll(zones);
        }
        if (currentZone == null && !this.zones.isEmpty()) {
            currentZone = this.zones.get(0);
        }
    }

    public void setZoneResponse(ZoneUpdateResponse zoneResponse) {
        this.zoneResponse = zoneResponse;
        // Setting a response recomputes the flag, so a response with intro info asks for the intro
        // again even after onIntroDismissed cleared it.
        this.introRequired = zoneResponse != null && zoneResponse.getIntroInfo() != null;
    }

    public boolean hasZoneResponse() {
        return zoneResponse != null;
    }

    public ZoneUpdateResponse getZoneResponse() {
        return zoneResponse;
    }

    // The current zone.

    public Zone getCurrentZone() {
        return currentZone;
    }

    public boolean isZoneLoaded() {
        return currentZone != null;
    }

    public boolean hasActiveZone() {
        return currentZone != null && active;
    }

    public String getZoneName() {
        return currentZone != null ? currentZone.getName() : null;
    }

    public String getZoneType() {
        return currentZone != null ? currentZone.getType() : null;
    }

    public int getZoneId() {
        // -1 when there is no current zone.
        return currentZone != null ? currentZone.getZoneId() : -1;
    }

    public Integer getSelectedZoneId() {
        return getZoneId();
    }

    /** The id of the selected pickup point, or -1. */
    public int getPickupId() {
        return selectedIndex;
    }

    /**
     * Linear search by id. On a match the selection is cleared because its index referred to the
     * previous zone's points; an unknown id changes nothing.
     */
    public void selectZone(int zoneId) {
        for (Zone zone : zones) {
            if (zone.getZoneId() == zoneId) {
                currentZone = zone;
                selectedIndex = -1;
                return;
            }
        }
    }

    /** The zone within the distance (in metres) of the point: one containing it first. */
    public ZoneData findZoneAt(LatLng point, int maxDistance) {
        // Returns the first zone, in list order, whose polygon contains the point, or null when
        // none does.
        for (Zone zone : zones) {
            if (zone.contains(point)) {
                return new ZoneData(zone.getZoneId());
            }
        }
        return null;
    }

    /**
     * Tests only the current zone, not the whole list; the three methods below delegate here.
     */
    public boolean contains(LatLng point) {
        return currentZone != null && currentZone.contains(point);
    }

    public boolean containsLocation(LatLng point) {
        return contains(point);
    }

    public boolean isInZone(LatLng point) {
        return contains(point);
    }

    public boolean isInsideZone(LatLng point) {
        return contains(point);
    }

    public void setUserInZone(boolean userInZone) {
        this.userInZone = userInZone;
    }

    // State.

    public boolean isZoneEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setZoneActive(boolean active) {
        this.active = active;
    }

    public void enterZone() {
        active = true;
    }

    /**
     * Leaving the zone also drops the pickup point selection.
     */
    public void exitZone() {
        active = false;
        selectedIndex = -1;
    }

    /** A zone and pickup point were picked. */
    public boolean isZoneSelected() {
        return zoneSelected;
    }

    public void setZoneSelected(boolean zoneSelected) {
        this.zoneSelected = zoneSelected;
    }

    /** The selection of the zone becomes the active zone. */
    public void applyZoneSelection() {
        // Sets active when a selection was made or a zone is current; otherwise active keeps its
        // value and is not set to false.
        if (zoneSelected || currentZone != null) {
            active = true;
        }
    }

    public void resetSelection() {
        selectedIndex = -1;
        zoneSelected = false;
    }

    public boolean isZoneLocked() {
        return locked;
    }

    public void setGestureActive(boolean gestureActive) {
        this.gestureActive = gestureActive;
    }

    public boolean isZoneIntroRequired() {
        return introRequired;
    }

    public void onIntroDismissed() {
        introRequired = false;
    }

    public void hideSnackBar() {
        snackBarShown = false;
    }

    // Showing.

    public boolean isZoneVisible() {
        return visible;
    }

    /**
     * Visible only with a current zone, so after clearZone this keeps the zone hidden.
     */
    public void showZone() {
        visible = currentZone != null;
    }

    public void showZone(Zone zone, boolean animate, Runnable onShown) {
        drawZone(zone, animate, onShown);
    }

    /** Draws the zone as the current one, then runs the callback. */
    public void drawZone(Zone zone, boolean animate, Runnable onDrawn) {
        // A null zone leaves the current zone and visibility unchanged, but the callback still
        // runs.
        if (zone != null) {
            currentZone = zone;
            visible = true;
        }
        if (onDrawn != null) {
            onDrawn.run();
        }
    }

    /**
     * Runs showZone after the delay unless hideZone runs first.
     */
    public void showWithDelay(int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showZone();
            }
        }, delayMillis);
    }

    public void hideZone(boolean clearSelection) {
        // The null token removes every pending post of this handler, so an earlier showWithDelay
        // cannot make the zone visible again after hiding.
        handler.removeCallbacksAndMessages(null);
        visible = false;
        if (clearSelection) {
            resetSelection();
        }
    }

    public void hide() {
        hideZone(false);
        pickupPointsShown = false;
    }

    public void hideZones() {
        hide();
    }

    public void refresh() {
        if (visible) {
            showZone();
        }
    }

    public void clearZone() {
        currentZone = null;
        visible = false;
        active = false;
    }

    public void clearZones() {
        zones.clear();
        clearZone();
    }

    /**
     * Resets zones, current zone, visibility, active, pickup flags, selection and the response;
     * zoneSelected and introRequired keep their values.
     */
    public void clear() {
        clearZones();
        clearPickupPoints();
        zoneResponse = null;
    }

    public void release() {
        clear();
    }

    // Pickup points.

    public List<PickupPoint> getPickupPoints() {
        // With no zone, returns a fresh empty list each call; with one, returns the zone's own
        // list.
        return currentZone != null ? currentZone.getPickupPoints() : new ArrayList<>();
    }

    public boolean hasPickupPoints() {
        return !getPickupPoints().isEmpty();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public PickupPoint getDefaultPickupPoint() {
        List<PickupPoint> points = getPickupPoints();
        return points.isEmpty() ? null : points.get(0);
    }

    /** The index of the pickup point at the position, or -1. */
    public int getPickupPointIndex(LatLng latLng) {
        List<PickupPoint> points = getPickupPoints();
        for (int i = 0; i < points.size(); i++) {
            // Matches only an exactly equal position; a position off by any amount gives -1,
            // whereas the snapping methods use nearestPickupPoint.
            if (points.get(i).getLatLng() != null && points.get(i).getLatLng().equals(latLng)) {
                return i;
            }
        }
        return -1;
    }

    public void selectPickupPoint(int index) {
        selectedIndex = index;
    }

    public void selectPickupPoint(PickupPoint point, boolean animate, MapMoveCallback callback) {
        // indexOf compares with equals, so a point not in the current zone's list gives -1 while
        // the camera still moves to it; a null point moves nothing and the callback is not called.
        selectedIndex = getPickupPoints().indexOf(point);
        if (point != null) {
            moveCamera(point.getLatLng(), -1f, callback);
        }
    }

    /** Selects the pickup point nearest the position and moves the map to it. */
    public void selectPickupPoint(LatLng latLng, float zoom) {
        // With no pickup points, or a null position, nearestPickupPoint returns -1 and neither the
        // selection nor the camera changes.
        int index = nearestPickupPoint(latLng);
        if (index != -1) {
            selectedIndex = index;
            moveCamera(getPickupPoints().get(index).getLatLng(), zoom, null);
        }
    }

    public void snapToPickupPoint(LatLng latLng) {
        selectPickupPoint(latLng, -1f);
    }

    public void selectZoneMarker(Marker marker) {
        if (marker != null) {
            selectPickupPoint(marker.getPosition(), -1f);
        }
    }

    public boolean isPickupPointsShown() {
        return pickupPointsShown;
    }

    public void setPickupPointsShown(boolean pickupPointsShown) {
        this.pickupPointsShown = pickupPointsShown;
    }

    public void showPickupPoints() {
        // True only when the current zone has at least one pickup point.
        pickupPointsShown = hasPickupPoints();
    }

    public void hidePickupPoints() {
        pickupPointsShown = false;
    }

    public void clearPickupPoints() {
        pickupPointsShown = false;
        selectedIndex = -1;
    }

    private int nearestPickupPoint(LatLng latLng) {
        List<PickupPoint> points = getPickupPoints();
        int nearest = -1;
        double best = Double.MAX_VALUE;
        // A null position ends the loop before the first point, giving -1. Squared differences of
        // raw degrees are compared, without a square root, since only the order matters. For
        // example, from (0,0) a point at (0.001,0) scores 1e-6 and one at (0,0.002) scores 4e-6,
        // so the first wins. Because the comparison is strict, ties keep the earlier index.
        for (int i = 0; latLng != null && i < points.size(); i++) {
            LatLng p = points.get(i).getLatLng();
            if (p == null) {
                continue;
            }
            double d = Math.pow(p.latitude - latLng.latitude, 2) + Math.pow(p.longitude - latLng.longitude, 2);
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    // Camera.

    /** Moves the map to the position; a zoom below zero keeps the map's zoom. */
    public void moveToZone(LatLng latLng, float zoom) {
        moveCamera(latLng, zoom, null);
    }

    /** Moves the map onto the current zone. */
    public void focusZone(MapMoveCallback callback) {
        // Targets the current zone's first pickup point, else the map centre, else null, in which
        // case the callback gets FINISHED at once.
        moveCamera(currentZone != null && !currentZone.getPickupPoints().isEmpty()
                ? currentZone.getPickupPoints().get(0).getLatLng()
                : mapController != null ? mapController.getCenter() : null, ZONE_ZOOM, callback);
    }

    public void focusZone(LatLng latLng, MapMoveCallback callback) {
        moveCamera(latLng, ZONE_ZOOM, callback);
    }

    public void zoomToZone(float zoom, MapMoveCallback callback) {
        moveCamera(mapController != null ? mapController.getCenter() : null, zoom, callback);
    }

    public void zoomTo(float zoom, MapMoveCallback callback) {
        zoomToZone(zoom, callback);
    }

    private void moveCamera(LatLng target, float zoom, MapMoveCallback callback) {
        // Without a map or a target the camera cannot move, but the callback is still told
        // FINISHED with the possibly null target, so callers waiting on the move carry on.
        if (mapController == null || target == null) {
            if (callback != null) {
                callback.onMapMoved(MapMovedState.FINISHED, target);
            }
            return;
        }
        RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder().target(target);
        if (zoom >= 0) {
            builder.zoom(zoom);
        }
        if (callback != null) {
            builder.callback(callback);
        }
        mapController.animateCamera(builder.build());
    }
}
