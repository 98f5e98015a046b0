/*
 * Holds nine flags that are set and read one at a time. The only exception is
 * setAllGesturesEnabled, which sets the four gesture flags together and leaves the compass,
 * location button, zoom controls, toolbar and level picker as they were. No code in this class
 * acts on the flags; it only stores them for whoever reads the getters.
 */
package com.google.android.m4b.maps;

/**
 * Which of the map's own controls and gestures are on. All are on at first.
 */
public final class UiSettings {
  private boolean compassEnabled = true;
  private boolean myLocationButtonEnabled = true;
  private boolean zoomControlsEnabled = true;
  private boolean mapToolbarEnabled = true;
  private boolean indoorLevelPickerEnabled = true;
  private boolean scrollGesturesEnabled = true;
  private boolean zoomGesturesEnabled = true;
  private boolean tiltGesturesEnabled = true;
  private boolean rotateGesturesEnabled = true;

  /**
   * Package-private, so only this package makes one. GoogleMap builds one per map and
   * getUiSettings always returns that same object, so changes made through it stay with that map.
   */
  UiSettings() {
  }

  /**
   * Passing true turns all four gestures back on, even those that were switched off one at a time
   * earlier.
   */
  public void setAllGesturesEnabled(boolean enabled) {
    scrollGesturesEnabled = enabled;
    zoomGesturesEnabled = enabled;
    tiltGesturesEnabled = enabled;
    rotateGesturesEnabled = enabled;
  }

  public void setCompassEnabled(boolean enabled) {
    compassEnabled = enabled;
  }

  public void setMyLocationButtonEnabled(boolean enabled) {
    myLocationButtonEnabled = enabled;
  }

  public void setZoomControlsEnabled(boolean enabled) {
    zoomControlsEnabled = enabled;
  }

  public void setMapToolbarEnabled(boolean enabled) {
    mapToolbarEnabled = enabled;
  }

  public void setIndoorLevelPickerEnabled(boolean enabled) {
    indoorLevelPickerEnabled = enabled;
  }

  public void setScrollGesturesEnabled(boolean enabled) {
    scrollGesturesEnabled = enabled;
  }

  public void setZoomGesturesEnabled(boolean enabled) {
    zoomGesturesEnabled = enabled;
  }

  public void setTiltGesturesEnabled(boolean enabled) {
    tiltGesturesEnabled = enabled;
  }

  public void setRotateGesturesEnabled(boolean enabled) {
    rotateGesturesEnabled = enabled;
  }

  public boolean isCompassEnabled() {
    return compassEnabled;
  }

  public boolean isMyLocationButtonEnabled() {
    return myLocationButtonEnabled;
  }

  public boolean isZoomControlsEnabled() {
    return zoomControlsEnabled;
  }

  public boolean isMapToolbarEnabled() {
    return mapToolbarEnabled;
  }

  public boolean isIndoorLevelPickerEnabled() {
    return indoorLevelPickerEnabled;
  }

  public boolean isScrollGesturesEnabled() {
    return scrollGesturesEnabled;
  }

  public boolean isZoomGesturesEnabled() {
    return zoomGesturesEnabled;
  }

  public boolean isTiltGesturesEnabled() {
    return tiltGesturesEnabled;
  }

  public boolean isRotateGesturesEnabled() {
    return rotateGesturesEnabled;
  }
}
