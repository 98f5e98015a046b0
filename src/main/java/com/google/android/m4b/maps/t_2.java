package com.google.android.m4b.maps;

/**
 * The map's own controls and gestures, each on or off: a() the zoom controls, b() the compass,
 * c() the map toolbar, e() the my-location button and f() the indoor level picker.
 */
public final class t_2 {
  private boolean zoomControlsEnabled = true;
  private boolean compassEnabled = true;
  private boolean mapToolbarEnabled = true;
  private boolean myLocationButtonEnabled = true;
  private boolean indoorLevelPickerEnabled = true;

  public void a(boolean enabled) {
    zoomControlsEnabled = enabled;
  }

  public void b(boolean enabled) {
    compassEnabled = enabled;
  }

  public void c(boolean enabled) {
    mapToolbarEnabled = enabled;
  }

  public void e(boolean enabled) {
    myLocationButtonEnabled = enabled;
  }

  public void f(boolean enabled) {
    indoorLevelPickerEnabled = enabled;
  }
}
