package yoda.rearch.map;

import android.view.View;

import com.google.android.m4b.maps.model.Marker;

/**
 * Supplies the info view for a marker and handles its clicks.
 */
public interface MarkerInfoAdapter {
  View getMarkerView(Marker marker);

  void onMarkerInfoClick(Marker marker);
}
