package com.ixtatix.maps.navigation.ui.v5.camera;

/**
 * Told each time the navigation camera is given a supported tracking mode (0, 1 or 2).
 */
public interface OnTrackingModeChangedListener {

  void onTrackingModeChanged(int trackingMode);
}
