package com.ixtatix.maps.navigation.ui.v5.camera;

import android.location.Location;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.OnLocationCameraTransitionListener;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.turf.TurfMisc;
import com.ixtatix.maps.navigation.v5.navigation.camera.RouteInformation;
import com.ixtatix.maps.navigation.v5.routeprogress.ProgressChangeListener;
import com.ixtatix.maps.navigation.v5.routeprogress.RouteProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The NavigationCamera is an extension of the map camera used during active navigation.
 */
public class NavigationCamera implements LifecycleObserver {

  /**
   * Copy-on-write lists let a listener add or remove listeners during a notify loop. Each loop
   * iterates a snapshot, so there is no ConcurrentModificationException.
   */
  private final CopyOnWriteArrayList<CameraModeListener> cameraListeners = new CopyOnWriteArrayList<>();
  private final CopyOnWriteArrayList<OnTrackingModeChangedListener> modeListeners = new CopyOnWriteArrayList<>();

  private RouteInformation routeInformation;
  private Location location;
  private MapboxMap mapboxMap;
  private LocationComponent locationComponent;
  private boolean isNavigating;
  private final OnLocationCameraTransitionListener cameraTrackingListener = new CameraTransitionListener(this);
  private final OnCameraTrackingChangedListener locationListener = new CameraTrackingChangedListener(this);

  /**
   * This holds the navigation mode (0, 1 or 2), not the location component's value. The
   * constructor applies the initial 0.
   */
  private int trackingMode = 0;
  private RouteProgress routeProgress;
  private ProgressChangeListener routeProgressListener =
      new ProgressChangeListener() {
      };

  /**
   * Create a NavigationCamera instance.
   *
   * @param mapboxMap        used to switch between the different camera modes
   * @param locationComponent used to track the location of the device
   */
  public NavigationCamera(MapboxMap mapboxMap,
      LocationComponent locationComponent) {
    this.mapboxMap = mapboxMap;
    this.locationComponent = locationComponent;
    new CameraGestureHandler(mapboxMap);
    // locationListener is added once here. cameraTrackingListener goes with every setCameraMode call in
    // applyTrackingMode.
    this.locationComponent.addOnCameraTrackingChangedListener(locationListener);
    setTrackingMode(trackingMode);
  }

  public void setCameraMode(int updatedMode) {
    applyCameraMode(updatedMode);
  }

  /**
   * Does nothing until routeProgress is set, and location must be non-null by then. padding needs
   * at least four entries: left, top, right, bottom. Geometry is decoded with precision 5.
   */
  public void moveCameraAlongRoute(int[] padding) {
    if (routeProgress != null) {
      setTrackingMode(2);
      List<Point> routePoints = PolylineUtils.decode(routeProgress.currentRoute().geometry(), 5);
      // the remaining route starts at the point nearest to the current location
      List<Point> points = routePoints.subList(
          (Integer) TurfMisc.nearestPointOnLine(
              Point.fromLngLat(location.getLongitude(), location.getLatitude()),
              routePoints, "meters").getNumberProperty("index"),
          routePoints.size());
      // The end index size() keeps the last point. For example, 10 points with nearest
      // index 3 give points 3 to 9, and nearest index 9 gives only point 9.
      if (!points.isEmpty()) {
        moveCameraToRoute(padding, points);
      }
    }
  }

  /**
   * Changes the camera tracking mode of the location component.
   *
   * @param updatedMode 0, 1 or 2
   */
  public void setTrackingMode(int updatedMode) {
    applyTrackingMode(updatedMode);
  }

  void setNavigating(boolean isNavigating) {
    this.isNavigating = isNavigating;
  }

  /**
   * Component modes other than 34, 36 and 8 are dropped without notifying anyone.
   */
  void notifyCameraModeChanged(int targetCameraMode) {
    Integer externalCameraMode = fromMapboxMode(targetCameraMode);
    if (externalCameraMode == null) {
      return;
    }
    for (CameraModeListener listener : cameraListeners) {
      listener.onCameraModeChanged(externalCameraMode);
    }
  }

  void notifyCameraTrackingDismissed(int targetCameraMode) {
    // Route information is refreshed even when the mode is then dropped as unknown.
    refreshRouteInformation();
    Integer externalCameraMode = fromMapboxMode(targetCameraMode);
    if (externalCameraMode == null) {
      return;
    }
    for (CameraModeListener listener : cameraListeners) {
      listener.onCameraTrackingDismissed(externalCameraMode);
    }
  }

  private void applyCameraMode(int targetCameraMode) {
  }


  private void applyTrackingMode(int updatedMode) {
    // Unsupported modes are only logged; trackingMode and the listeners are left untouched.
    // Listeners are notified even when the component already has the mode, but setCameraMode is called
    // only when getCameraMode() differs.
    Integer mapboxMode = toMapboxMode(updatedMode);
    if (mapboxMode != null) {
      trackingMode = updatedMode;
      notifyTrackingModeListeners(updatedMode);

      if (mapboxMode != locationComponent.getCameraMode()) {
        locationComponent.setCameraMode(
            mapboxMode, cameraTrackingListener);
      }
    } else {
      Timber.e("Using unsupported camera tracking mode - %d.", updatedMode);
    }
  }

  private void updateRouteInformation(RouteInformation routeInformation) {
  }

  // Maps a navigation tracking mode to a location component camera mode.
  private Integer toMapboxMode(int cameraMode) {
    // Must stay the exact inverse of fromMapboxMode.
    if (cameraMode == 0) {
      return 34;
    } else if (cameraMode == 1) {
      return 36;
    } else if (cameraMode == 2) {
      return 8;
    }
    return null;
  }

  // Maps a location component camera mode back to a navigation tracking mode.
  Integer fromMapboxMode(int cameraMode) {
    if (cameraMode == 34) {
      return 0;
    } else if (cameraMode == 36) {
      return 1;
    } else if (cameraMode == 8) {
      return 2;
    }
    return null;
  }

  private void notifyTrackingModeListeners(int targetCameraTrackingMode) {
    for (OnTrackingModeChangedListener listener : modeListeners) {
      listener.onTrackingModeChanged(targetCameraTrackingMode);
    }
  }

  private void refreshRouteInformation() {
    // Only while navigating and after route information exists.
    if (isNavigating && routeInformation != null) {
      updateRouteInformation(routeInformation);
    }
  }

  private void moveCameraToRoute(int[] padding, List<Point> points) {
    // At least two points are needed to form bounds, so a one-point remainder moves nothing.
    if (points.size() <= 1) {
      return;
    }
    CameraUpdate
            cameraUpdateReset = buildResetUpdate();
    CameraUpdate
            cameraUpdateBounds = buildBoundsUpdate(padding, points);

       // Both updates are built up front. The bounds update is handed to ResetCameraCallback with
       // the map.
       mapboxMap.animateCamera(cameraUpdateReset, 150, new ResetCameraCallback(cameraUpdateBounds, mapboxMap));
  }

  private CameraUpdate
  buildBoundsUpdate(int[] padding, List<Point> points) {
    LatLngBounds bounds = buildBounds(points);
    return CameraUpdateFactory.newLatLngBounds(bounds, padding[0], padding[1], padding[2],
        padding[3]);
  }

  private CameraUpdate buildResetUpdate() {
    return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
        .tilt(0).bearing(0).build());
  }

  private LatLngBounds buildBounds(List<Point> points) {
    List<LatLng> latLngs = new ArrayList<>();
    for (Point point : points) {
      latLngs.add(new LatLng(point.latitude(), point.longitude()));
    }
    return new LatLngBounds.Builder().includes(latLngs).build();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop() {

  }


}
