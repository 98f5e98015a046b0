package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {
  private static final double TILE_SIZE = 256.0D;

  private CameraUpdateFactory() {
  }

  public static CameraUpdate newCameraPosition(final CameraPosition position) {
    return new CameraUpdate(map -> position);
  }

  /**
   * Centres the box and zooms in as far as the whole box still fits the map's view, less padding
   * pixels on each side. Before the view has a size, only the centre moves.
   */
  public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
    return new CameraUpdate(map -> fit(map, bounds,
        map.getViewWidth() - map.getPaddingLeft() - map.getPaddingRight() - 2 * padding,
        map.getViewHeight() - map.getPaddingTop() - map.getPaddingBottom() - 2 * padding));
  }

  /**
   * As above, for an area of the given size in pixels (usable before the map has a size).
   */
  public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
      final int padding) {
    return new CameraUpdate(map -> fit(map, bounds, width - 2 * padding, height - 2 * padding));
  }

  private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height) {
    CameraPosition current = map.getCameraPosition();
    float zoom = current.zoom;
    if (width > 0 && height > 0) {
      double east = bounds.northeast.longitude;
      double west = bounds.southwest.longitude;
      if (west > east) {
        east += 360.0D;
      }
      double lngFraction = (east - west) / 360.0D;
      double latFraction = (Projection.mercatorY(bounds.northeast.latitude)
          - Projection.mercatorY(bounds.southwest.latitude));
      double lngZoom = lngFraction <= 0 ? 21.0D : log2(width / TILE_SIZE / lngFraction);
      double latZoom = latFraction <= 0 ? 21.0D : log2(height / TILE_SIZE / latFraction);
      zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM,
          Math.min(lngZoom, latZoom)));
    }
    return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
  }

  /**
   * Zooms in by amount levels (out when negative), keeping the target.
   */
  public static CameraUpdate zoomBy(final float amount) {
    return new CameraUpdate(map -> {
      CameraPosition current = map.getCameraPosition();
      return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
    });
  }

  private static double log2(double value) {
    return Math.log(value) / Math.log(2.0D);
  }
}
