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

  private final List<Marker> markers = new ArrayList<>();
  private final List<Object> shapes = new ArrayList<>();
  private CameraPosition cameraPosition =
      new CameraPosition(new LatLng(0.0D, 0.0D), MIN_ZOOM, 0.0F, 0.0F);
  private OnCameraIdleListener cameraIdleListener;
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
    CameraPosition next = update.apply(this);
    cameraPosition = new CameraPosition(next.target,
        Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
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
    moveCamera(update);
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
