package com.ixtatix.maps.navigation.ui.v5.camera;

import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;

/**
 * Passes the location component's tracking changes on to the navigation camera. Dismissed tracking
 * leaves the component in CameraMode.NONE.
 */
class CameraTrackingChangedListener implements OnCameraTrackingChangedListener {

  private final NavigationCamera camera;

  CameraTrackingChangedListener(NavigationCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onCameraTrackingDismissed() {
    camera.notifyCameraTrackingDismissed(CameraMode.NONE);
  }

  @Override
  public void onCameraTrackingChanged(int currentMode) {
    camera.notifyCameraModeChanged(currentMode);
  }
}
