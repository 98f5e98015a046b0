package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.Shapes;
import com.google.android.m4b.maps.model.d_2;
import com.google.android.m4b.maps.model.o;
import com.google.android.m4b.maps.model.q;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: its camera, padding and view size, and the markers and shapes on it. Camera moves take
 * effect at once; an animated move ends by telling its callback it finished.
 */
public class GoogleMap implements Marker.Owner, Shapes.Owner {
  static final float MIN_ZOOM = 2.0F;
  static final float MAX_ZOOM = 21.0F;

  /**
   * Told when an animated camera move ends or is cancelled.
   */
  public interface CancelableCallback {
    void onFinish();

    void onCancel();
  }

  /**
   * Told when the camera stops moving.
   */
  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  /**
   * Told when the camera starts to move, with why: REASON_GESTURE, REASON_API_ANIMATION or
   * REASON_DEVELOPER_ANIMATION.
   */
  public interface OnCameraMoveStartedListener {
    int REASON_GESTURE = 1;
    int REASON_API_ANIMATION = 2;
    int REASON_DEVELOPER_ANIMATION = 3;

    void onCameraMoveStarted(int reason);
  }

  /**
   * Told while the camera moves.
   */
  public interface OnCameraMoveListener {
    void onCameraMove();
  }

  /**
   * Told when a camera move is stopped by another one.
   */
  public interface OnCameraMoveCanceledListener {
    void onCameraMoveCanceled();
  }

  /**
   * Told of a tap on the map that hit no marker, with the point tapped.
   */
  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  /**
   * Told of a tap on a marker; true when the listener handled it.
   */
  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  /**
   * Told of a tap on a marker's info window.
   */
  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  /**
   * Told once the map has been laid out and drawn.
   */
  public interface OnMapLoadedCallback {
    void onMapLoaded();
  }

  /**
   * Makes the views of info windows: the whole window, or only its contents in the default frame.
   * Null means the default.
   */
  public interface InfoWindowAdapter {
    android.view.View getInfoWindow(Marker marker);

    android.view.View getInfoContents(Marker marker);
  }

  private final List<Marker> markers = new ArrayList<>();
  private final List<Object> shapes = new ArrayList<>();
  private CameraPosition cameraPosition =
      new CameraPosition(new LatLng(0.0D, 0.0D), MIN_ZOOM, 0.0F, 0.0F);
  private OnCameraIdleListener cameraIdleListener;
  private OnCameraMoveStartedListener cameraMoveStartedListener;
  private OnCameraMoveListener cameraMoveListener;
  private OnCameraMoveCanceledListener cameraMoveCanceledListener;
  private OnMapClickListener mapClickListener;
  private OnMarkerClickListener markerClickListener;
  private OnInfoWindowClickListener infoWindowClickListener;
  private InfoWindowAdapter infoWindowAdapter;
  private final UiSettings uiSettings = new UiSettings();
  private float minZoomPreference = MIN_ZOOM;
  private float maxZoomPreference = MAX_ZOOM;
  private int viewWidth;
  private int viewHeight;
  private int paddingLeft;
  private int paddingTop;
  private int paddingRight;
  private int paddingBottom;
  private boolean trafficEnabled;
  private boolean myLocationEnabled;

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options, this);
    markers.add(marker);
    return marker;
  }

  public q addPolyline(PolylineOptions options) {
    q polyline = new q(options, this);
    shapes.add(polyline);
    return polyline;
  }

  public o addPolygon(PolygonOptions options) {
    o polygon = new o(options, this);
    shapes.add(polygon);
    return polygon;
  }

  public d_2 addCircle(CircleOptions options) {
    d_2 circle = new d_2(options, this);
    shapes.add(circle);
    return circle;
  }

  /**
   * Removes every marker and shape.
   */
  public void clear() {
    for (Marker marker : new ArrayList<>(markers)) {
      marker.remove();
    }
    shapes.clear();
  }

  @Override
  public void onRemove(Marker marker) {
    markers.remove(marker);
  }

  @Override
  public void onInfoWindow(Marker marker, boolean shown) {
    if (shown) {
      // One info window at a time.
      for (Marker other : markers) {
        if (other != marker) {
          other.hideInfoWindow();
        }
      }
    }
  }

  @Override
  public void onRemove(Object shape) {
    shapes.remove(shape);
  }

  public List<Marker> getMarkers() {
    return new ArrayList<>(markers);
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public CameraPosition h() {
    return getCameraPosition();
  }

  public g_2 getProjection() {
    int centerX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
    int centerY = paddingTop + (viewHeight - paddingTop - paddingBottom) / 2;
    return new g_2(cameraPosition, centerX, centerY);
  }

  public g_2 j() {
    return getProjection();
  }

  public void moveCamera(CameraUpdate update) {
    moveCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
  }

  /**
   * Moves the camera at once, telling the move listeners as it starts, moves and comes to rest.
   */
  void moveCamera(CameraUpdate update, int reason) {
    if (cameraMoveStartedListener != null) {
      cameraMoveStartedListener.onCameraMoveStarted(reason);
    }
    CameraPosition next = update.apply(this);
    cameraPosition = new CameraPosition(next.target,
        Math.max(minZoomPreference, Math.min(maxZoomPreference, next.zoom)), next.tilt, next.bearing);
    if (cameraMoveListener != null) {
      cameraMoveListener.onCameraMove();
    }
    if (cameraIdleListener != null) {
      cameraIdleListener.onCameraIdle();
    }
  }

  public void l(CameraUpdate update) {
    moveCamera(update);
  }

  public void animateCamera(CameraUpdate update) {
    animateCamera(update, 0, null);
  }

  public void e(CameraUpdate update) {
    animateCamera(update);
  }

  public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    moveCamera(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    if (callback != null) {
      callback.onFinish();
    }
  }

  public void animateCamera(CameraUpdate update, CancelableCallback callback) {
    animateCamera(update, 0, callback);
  }

  public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    this.cameraIdleListener = listener;
  }

  public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    this.cameraMoveStartedListener = listener;
  }

  public void setOnCameraMoveListener(OnCameraMoveListener listener) {
    this.cameraMoveListener = listener;
  }

  /**
   * Camera moves here take effect at once, so none is ever stopped by another: the listener is
   * kept and not called.
   */
  public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
    this.cameraMoveCanceledListener = listener;
  }

  public void setOnMapClickListener(OnMapClickListener listener) {
    this.mapClickListener = listener;
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    this.markerClickListener = listener;
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    this.infoWindowClickListener = listener;
  }

  public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    this.infoWindowAdapter = adapter;
  }

  /**
   * Told right away when the map's view is already laid out, else once it is.
   */
  public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
    if (callback != null && viewWidth > 0 && viewHeight > 0) {
      callback.onMapLoaded();
    } else {
      this.mapLoadedCallback = callback;
    }
  }

  private OnMapLoadedCallback mapLoadedCallback;

  /**
   * A tap at this screen point: the nearest visible marker within touchSlop pixels gets it first
   * (its info window opens unless its listener handled the tap), else the map gets the point.
   */
  void onTap(android.graphics.Point screenPoint, int touchSlop) {
    Projection projection = getProjection();
    Marker hit = null;
    long best = (long) touchSlop * touchSlop;
    for (Marker marker : markers) {
      if (!marker.isVisible()) {
        continue;
      }
      android.graphics.Point at = projection.toScreenLocation(marker.getPosition());
      long dx = at.x - screenPoint.x;
      long dy = at.y - screenPoint.y;
      if (dx * dx + dy * dy <= best) {
        best = dx * dx + dy * dy;
        hit = marker;
      }
    }
    if (hit != null) {
      if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
        hit.showInfoWindow();
      }
      return;
    }
    if (mapClickListener != null) {
      mapClickListener.onMapClick(projection.fromScreenLocation(screenPoint));
    }
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setMinZoomPreference(float minZoom) {
    this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoom));
  }

  public void setMaxZoomPreference(float maxZoom) {
    this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoom));
  }

  public void setPadding(int left, int top, int right, int bottom) {
    this.paddingLeft = left;
    this.paddingTop = top;
    this.paddingRight = right;
    this.paddingBottom = bottom;
  }

  /**
   * The size in pixels of the view that shows this map.
   */
  public void setViewSize(int width, int height) {
    this.viewWidth = width;
    this.viewHeight = height;
    if (width > 0 && height > 0 && mapLoadedCallback != null) {
      OnMapLoadedCallback callback = mapLoadedCallback;
      mapLoadedCallback = null;
      callback.onMapLoaded();
    }
  }

  int getViewWidth() {
    return viewWidth;
  }

  int getViewHeight() {
    return viewHeight;
  }

  int getPaddingLeft() {
    return paddingLeft;
  }

  int getPaddingTop() {
    return paddingTop;
  }

  int getPaddingRight() {
    return paddingRight;
  }

  int getPaddingBottom() {
    return paddingBottom;
  }

  public void setTrafficEnabled(boolean enabled) {
    this.trafficEnabled = enabled;
  }

  public void a(boolean trafficEnabled) {
    setTrafficEnabled(trafficEnabled);
  }

  public boolean isTrafficEnabled() {
    return trafficEnabled;
  }

  public void setMyLocationEnabled(boolean enabled) {
    this.myLocationEnabled = enabled;
  }

  public void p(boolean myLocationEnabled) {
    setMyLocationEnabled(myLocationEnabled);
  }

  public boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }
}
