package yoda.rearch.map;

import android.view.View;

import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.map.InfoWindowListener;

/**
 * Supplies the info view for a marker and handles its clicks.
 */
public interface MarkerInfoAdapter extends InfoWindowListener {
  View getMarkerView(Marker marker);

  void onMarkerInfoClick(Marker marker);

  // The map fragment asks for the info window under its listener's names.
  @Override
  default View getInfoView(Marker marker) {
    return getMarkerView(marker);
  }

  @Override
  default void onInfoWindowClick(Marker marker) {
    onMarkerInfoClick(marker);
  }
}
