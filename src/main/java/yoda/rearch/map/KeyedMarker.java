/*
 * Pairs a map marker with a string key; only the marker can be read back.
 */
package yoda.rearch.map;

import com.google.android.m4b.maps.model.Marker;

public class KeyedMarker {
  private final String key;
  private final Marker marker;

  public KeyedMarker(String key, Marker marker) {
    this.key = key;
    this.marker = marker;
  }

  public Marker getMarker() {
    return marker;
  }
}
