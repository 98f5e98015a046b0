package com.ixtatix.maps.navigation.ui.v5.camera;

import com.mapbox.mapboxsdk.location.OnLocationCameraTransitionListener;

/**
 * Passes the end of a location component camera transition on to the navigation camera: a finished
 * transition is a mode change, a cancelled one drops the tracking.
 */
class CameraTransitionListener implements OnLocationCameraTransitionListener {

  private final NavigationCamera camera;

  CameraTransitionListener(NavigationCamera camera) {
    this.camera = camera;
  }

  @Override
  public void onLocationCameraTransitionFinished(int cameraMode) {
    camera.notifyCameraModeChanged(cameraMode);
  }

  @Override
  public void onLocationCameraTransitionCanceled(int cameraMode) {
    camera.notifyCameraTrackingDismissed(cameraMode);
  }
}
