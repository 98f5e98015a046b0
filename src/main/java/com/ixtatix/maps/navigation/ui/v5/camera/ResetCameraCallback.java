package com.ixtatix.maps.navigation.ui.v5.camera;

import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Once the camera is reset (tilt and bearing 0), moves it on to the route's bounds. A cancelled
 * reset moves nothing further.
 */
class ResetCameraCallback implements MapboxMap.CancelableCallback {

  private final CameraUpdate nextUpdate;
  private final MapboxMap mapboxMap;

  ResetCameraCallback(CameraUpdate nextUpdate, MapboxMap mapboxMap) {
    this.nextUpdate = nextUpdate;
    this.mapboxMap = mapboxMap;
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onFinish() {
    mapboxMap.animateCamera(nextUpdate);
  }
}
