package com.ixtatix.maps.navigation.ui.v5.camera;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Lets a move gesture take over the camera: a camera animation still running when the user starts
 * to drag the map is stopped.
 */
class CameraGestureHandler implements MapboxMap.OnMoveListener {

  private final MapboxMap mapboxMap;

  CameraGestureHandler(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
    mapboxMap.addOnMoveListener(this);
  }

  @Override
  public void onMoveBegin(@NonNull MoveGestureDetector detector) {
    mapboxMap.cancelTransitions();
  }

  @Override
  public void onMove(@NonNull MoveGestureDetector detector) {
  }

  @Override
  public void onMoveEnd(@NonNull MoveGestureDetector detector) {
  }
}
