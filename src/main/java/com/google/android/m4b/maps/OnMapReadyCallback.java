package com.google.android.m4b.maps;

/**
 * Told once a map is ready to use.
 */
public interface OnMapReadyCallback {
  void onMapReady(GoogleMap map);
}
