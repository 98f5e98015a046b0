package com.ixtatix.maps.navigation.ui.v5.camera;

/**
 * Told of the navigation camera's tracking mode (0, 1 or 2): when the location component reaches
 * it, and when a gesture or a transition drops it.
 */
public interface CameraModeListener {

  void onCameraModeChanged(int cameraMode);

  void onCameraTrackingDismissed(int cameraMode);
}
