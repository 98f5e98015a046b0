/*
 * Holds one map and one host fragment, built through MapFragmentBuilder, and places the fragment
 * into the screen's container when the controller is constructed. The package-private
 * onMapViewCreated, onMapLaidOut and onMapResumed drive the ready listener's onMapReady,
 * onMapLoaded and onScreenResumed. Camera moves go through move, which clears cameraIdle and fires
 * the MapCallbacks around the map call; the map's idle listener sets cameraIdle back. Taps reach
 * listeners only through onMapClicked and onMarkerClicked, and the gesture flags gate map taps.
 * The visibility flag sets the alpha of markers already on the map and of markers added later.
 */
package com.lorvinor.customer.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.RouteBounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of a screen: a map fragment put into a container of the screen (see MapFragmentBuilder),
 * and the map it shows. It moves the camera, keeps the padding, adds markers, turns screen
 * positions into map positions and back, and tells the screen's listeners when the map is ready,
 * when the camera moves and when the map or a marker is tapped.
 */
public class MapController {

    private final GoogleMap map = new GoogleMap();
    private final MapHostFragment hostFragment;
    private Context context;
    private MapReadyListener readyListener;
    private MapCallbacks mapCallbacks;
    private MapClickListener mapClickListener;
    private MarkerClickListener markerClickListener;
    private MarkerAdapter markerAdapter;
    private boolean mapReady;
    private boolean mapLoaded;
    /**
     * Starts true, so isCameraIdle reports idle before any move. Only move sets it false, and only
     * the map's idle listener sets it true again.
     */
    private boolean cameraIdle = true;
    private boolean gesturesEnabled = true;
    /**
     * onMapClicked reads this together with gesturesEnabled: a tap goes through only when
     * gesturesEnabled is true and this is false.
     */
    private boolean gesturesLocked;
    private boolean scrollLocked;
    private boolean zoomLocked;
    /**
     * addMarker reads this for each new marker, so a marker added while markers are hidden starts
     * invisible.
     */
    private boolean markersVisible = true;
    private boolean liteMode;
    private boolean myLocationButtonEnabled;

    /**
     * The UI settings and the starting camera go to the map, and the idle listener is set, before
     * the host fragment is created. The fragment is committed last, and only when attach supplied
     * a fragment manager.
     */
    private MapController(MapFragmentBuilder builder) {
        this.readyListener = builder.readyListener;
        this.mapCallbacks = builder.mapCallbacks;
        this.mapClickListener = builder.mapClickListener;
        this.markerClickListener = builder.markerClickListener;
        this.markerAdapter = builder.markerAdapter;
        this.gesturesEnabled = builder.gesturesEnabled;
        this.liteMode = builder.liteMode;
        this.myLocationButtonEnabled = builder.myLocationButtonEnabled;
        map.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
        map.getUiSettings().setCompassEnabled(builder.compassEnabled);
        map.getUiSettings().setZoomControlsEnabled(builder.zoomControlsEnabled);
        if (builder.target != null) {
            // Tilt and bearing are 0 and the zoom comes from the builder, 15 unless changed, so
            // target(x) alone opens the map on x at zoom 15. Without a target the camera stays
            // where the map starts.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(builder.target, builder.zoom, 0.0F, 0.0F)));
        }
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraIdle = true;
                if (mapCallbacks != null) {
                    mapCallbacks.onCameraIdle();
                }
            }
        });
        hostFragment = new MapHostFragment();
        hostFragment.setController(this);
        if (builder.fragmentManager != null) {
            // commitAllowingStateLoss lets build run even after the activity has saved its state,
            // but the transaction can then be lost when that state is restored.
            builder.fragmentManager.beginTransaction()
                    .replace(builder.containerId, hostFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Stores the fragment's context for the permission check and marks the map ready. onMapReady
     * fires on every call, with no guard against repeats.
     */
    void onMapViewCreated() {
        context = hostFragment.getContext();
        mapReady = true;
        if (readyListener != null) {
            readyListener.onMapReady();
        }
    }

    /**
     * The view size goes to the map on every call, but onMapLoaded fires only on the first,
     * because mapLoaded is never cleared.
     */
    void onMapLaidOut(int width, int height) {
        map.setViewSize(width, height);
        if (!mapLoaded) {
            mapLoaded = true;
            if (readyListener != null) {
                readyListener.onMapLoaded();
            }
        }
    }

    /**
     * A resume that comes before the map is ready is ignored, so onScreenResumed fires only once
     * onMapViewCreated or setMapReady(true) has set the flag.
     */
    void onMapResumed() {
        if (mapReady && readyListener != null) {
            readyListener.onScreenResumed();
        }
    }

    /**
     * The map this controller shows.
     */
    public GoogleMap getMap() {
        return map;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public boolean isReady() {
        return isMapReady();
    }

    /**
     * Overrides the flag that onMapViewCreated sets. Setting it to false silences onMapResumed
     * until the flag is set true again.
     */
    public void setMapReady(boolean mapReady) {
        this.mapReady = mapReady;
    }

    /**
     * Moves the camera at once.
     */
    public void moveCamera(RouteBounds move) {
        move(move, false);
    }

    /**
     * Moves the camera over the move's duration.
     */
    public void animateCamera(RouteBounds move) {
        move(move, true);
    }

    /**
     * An empty move leaves the camera and cameraIdle alone and reports CANCELED at the current
     * target. Otherwise cameraIdle goes false, onCameraMoveStarted and onCameraMove fire before
     * the map call, and onCameraMoved and onMapMoved fire as soon as that call returns; for an
     * animation, that is when it has begun, not when it ends.
     */
    private void move(RouteBounds move, boolean animate) {
        final MapMoveCallback callback = move.getCallback();
        if (move.isEmpty()) {
            if (callback != null) {
                callback.onMapMoved(MapMovedState.CANCELED, getCameraTarget());
            }
            return;
        }
        cameraIdle = false;
        if (mapCallbacks != null) {
            mapCallbacks.onCameraMoveStarted();
            mapCallbacks.onCameraMove();
        }
        if (animate) {
            // The move's callback hears FINISHED or CANCELED when the animation ends; with no
            // callback the map gets null.
            map.animateCamera(move.toCameraUpdate(map), move.getDuration(), callback == null ? null
                    : new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            callback.onMapMoved(MapMovedState.FINISHED, getCameraTarget());
                        }

                        @Override
                        public void onCancel() {
                            callback.onMapMoved(MapMovedState.CANCELED, getCameraTarget());
                        }
                    });
        } else {
            map.moveCamera(move.toCameraUpdate(map));
        }
        if (mapCallbacks != null) {
            mapCallbacks.onCameraMoved();
            mapCallbacks.onMapMoved();
        }
        // An instant move gets no callback from the map, so FINISHED is reported here with the new
        // target.
        if (callback != null && !animate) {
            callback.onMapMoved(MapMovedState.FINISHED, getCameraTarget());
        }
    }

    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    public LatLng getCenter() {
        return getCameraTarget();
    }

    public boolean isCameraIdle() {
        return cameraIdle;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /**
     * Shows the user's location on the map; without the location permission it stays off.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // Both must hold: enabled true with no fine or coarse permission, or with no context yet,
        // leaves the layer off.
        map.setMyLocationEnabled(enabled && hasLocationPermission());
    }

    public boolean hasLocationPermission() {
        // Before onMapViewCreated stores a context, the fragment's own is used; if that is also
        // null, the check answers false.
        Context ctx = context != null ? context : hostFragment.getContext();
        return ctx != null && (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = map.addMarker(options);
        // Keeps new markers in step with setMarkersVisible(false): the marker is added, then made
        // fully transparent.
        if (!markersVisible) {
            marker.setAlpha(0.0F);
        }
        return marker;
    }

    public void clear() {
        map.clear();
    }

    /**
     * The screen position of each of the given map positions.
     */
    public Map<LatLng, Point> toScreenPoints(LatLng[] positions) {
        // A null array or null entries give no points, and equal positions share one key, so two
        // equal inputs yield one entry.
        Map<LatLng, Point> points = new HashMap<>();
        if (positions != null) {
            for (LatLng position : positions) {
                if (position != null) {
                    points.put(position, map.getProjection().toScreenLocation(position));
                }
            }
        }
        return points;
    }

    public Map<LatLng, Point> toScreenLocations(LatLng... positions) {
        return toScreenPoints(positions);
    }

    /**
     * Tells the listeners of a tap on the map at the given screen position.
     */
    public void onMapClicked(Point point) {
        // The tap is dropped when no listener is set, gestures are off, or gestures are locked;
        // for example, setGesturesLocked(true) silences taps even while gesturesEnabled is true.
        // The screen point is turned into a map position with the current projection.
        if (mapClickListener != null && (gesturesEnabled && !gesturesLocked)) {
            mapClickListener.onMapClick(map.getProjection().fromScreenLocation(point));
        }
    }

    /**
     * Tells the listeners of a tap on the given marker, and gives its info window view.
     */
    public void onMarkerClicked(Marker marker) {
        // Both listener methods are called for each tap, onMarkerClick first.
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
            markerClickListener.onMarkerClicked(marker);
        }
    }

    public MarkerAdapter getMarkerAdapter() {
        return markerAdapter;
    }

    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }

    public void setGesturesLocked(boolean locked) {
        this.gesturesLocked = locked;
    }

    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    public void setZoomLocked(boolean locked) {
        this.zoomLocked = locked;
    }

    /**
     * Turns all of the user's gestures on the map on or off.
     */
    public void setInteractive(boolean interactive) {
        // Sets only gesturesEnabled, so a lock from setGesturesLocked stays in force:
        // setInteractive(true) while locked still drops taps.
        setGesturesEnabled(interactive);
    }

    /**
     * True while the user moves the map: never so here, as camera moves are made by the app.
     */
    public boolean isGestureActive() {
        return false;
    }

    /**
     * Shows or hides the markers on the map.
     */
    public void setMarkersVisible(boolean visible) {
        this.markersVisible = visible;
        // Sets every marker now on the map to fully shown or fully hidden. Showing again sets 1.0
        // on all of them, whatever alpha a marker had before.
        List<Marker> markers = map.getMarkers();
        for (Marker marker : markers) {
            marker.setAlpha(visible ? 1.0F : 0.0F);
        }
    }

    /**
     * Builds a MapController: where its map fragment goes, where the camera starts, what the map
     * allows, and whom it tells.
     */
    public static class MapFragmentBuilder {
        private FragmentManager fragmentManager;
        private int containerId;
        private LatLng target;
        /**
         * Used only when a target is set, since the constructor moves the camera only then.
         */
        private float zoom = 15.0F;
        private boolean gesturesEnabled = true;
        private boolean liteMode;
        private boolean myLocationButtonEnabled;
        private boolean compassEnabled;
        private boolean zoomControlsEnabled;
        private MapReadyListener readyListener;
        private MapCallbacks mapCallbacks;
        private MapClickListener mapClickListener;
        private MarkerClickListener markerClickListener;
        private MarkerAdapter markerAdapter;

        public MapFragmentBuilder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapFragmentBuilder setZoom(float zoom) {
            return zoom(zoom);
        }

        public MapFragmentBuilder target(LatLng target) {
            this.target = target;
            return this;
        }

        public MapFragmentBuilder setTarget(LatLng target) {
            return target(target);
        }

        public MapFragmentBuilder enableGestures(boolean enabled) {
            this.gesturesEnabled = enabled;
            return this;
        }

        public MapFragmentBuilder setGesturesEnabled(boolean enabled) {
            return enableGestures(enabled);
        }

        public MapFragmentBuilder enableLiteMode(boolean liteMode) {
            this.liteMode = liteMode;
            return this;
        }

        public MapFragmentBuilder setMyLocationButtonEnabled(boolean enabled) {
            this.myLocationButtonEnabled = enabled;
            return this;
        }

        public MapFragmentBuilder setMapReadyListener(MapReadyListener listener) {
            this.readyListener = listener;
            return this;
        }

        public MapFragmentBuilder setMapCallbacks(MapCallbacks callbacks) {
            this.mapCallbacks = callbacks;
            return this;
        }

        public MapFragmentBuilder setMapClickListener(MapClickListener listener) {
            this.mapClickListener = listener;
            return this;
        }

        public MapFragmentBuilder setMarkerClickListener(MarkerClickListener listener) {
            this.markerClickListener = listener;
            return this;
        }

        public MapFragmentBuilder setMarkerAdapter(MarkerAdapter adapter) {
            this.markerAdapter = adapter;
            return this;
        }

        /**
         * The map fragment goes into the container with this id, through this fragment manager.
         */
        public MapFragmentBuilder attach(FragmentManager fragmentManager, int containerId) {
            // Without this call, fragmentManager stays null and build places no fragment.
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
            return this;
        }

        // The names the shuttle track screens build their map with.

        public MapFragmentBuilder setReadyListener(MapReadyListener listener) {
            return setMapReadyListener(listener);
        }

        public MapFragmentBuilder setListener(MapReadyListener listener) {
            return setMapReadyListener(listener);
        }

        public MapFragmentBuilder setCallbacks(MapCallbacks callbacks) {
            return setMapCallbacks(callbacks);
        }

        public MapFragmentBuilder attachTo(FragmentManager fragmentManager, int containerId) {
            return attach(fragmentManager, containerId);
        }

        public MapFragmentBuilder setZoomLevel(float zoom) {
            return setZoom(zoom);
        }

        /**
         * Sets the my-location button, not the location layer; the controller's
         * setMyLocationEnabled turns the layer on.
         */
        public MapFragmentBuilder setMyLocationEnabled(boolean enabled) {
            return setMyLocationButtonEnabled(enabled);
        }

        public MapFragmentBuilder setLocationEnabled(boolean enabled) {
            return setMyLocationButtonEnabled(enabled);
        }

        public MapFragmentBuilder setCompassEnabled(boolean enabled) {
            this.compassEnabled = enabled;
            return this;
        }

        /** Whether the map shows its zoom buttons. */
        public MapFragmentBuilder zoomControls(boolean enabled) {
            this.zoomControlsEnabled = enabled;
            return this;
        }

        /**
         * Each call makes a new controller and, if attach was called, commits another host
         * fragment into the container in place of the previous one.
         */
        public MapController build() {
            return new MapController(this);
        }
    }
}
