package com.google.android.m4b.maps;

import android.graphics.Point;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.h_2;

/**
 * Turns map points into screen pixels and back for one camera and view, in the Web Mercator
 * projection with 256-pixel tiles. Tilt and bearing are not taken into account.
 */
public class Projection {
  private static final double TILE_SIZE = 256.0D;

  private final CameraPosition camera;
  private final int centerX;
  private final int centerY;

  Projection(CameraPosition camera, int centerX, int centerY) {
    this.camera = camera;
    this.centerX = centerX;
    this.centerY = centerY;
  }

  /**
   * The Mercator y of a latitude, as a fraction of the world's height from 0 (north) to 1 (south).
   */
  static double mercatorY(double latitude) {
    double sin = Math.sin(Math.toRadians(Math.max(-85.05112878D, Math.min(85.05112878D, latitude))));
    return 0.5D - Math.log((1.0D + sin) / (1.0D - sin)) / (4.0D * Math.PI);
  }

  private double worldSize() {
    return TILE_SIZE * Math.pow(2.0D, camera.zoom);
  }

  public Point toScreenLocation(h_2 point) {
    double size = worldSize();
    double dx = (point.b - camera.target.longitude) / 360.0D * size;
    double dy = (mercatorY(point.a) - mercatorY(camera.target.latitude)) * size;
    return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
  }

  public Point b(h_2 point) {
    return toScreenLocation(point);
  }

  public LatLng fromScreenLocation(Point point) {
    double size = worldSize();
    double lng = camera.target.longitude + (point.x - centerX) / size * 360.0D;
    double y = mercatorY(camera.target.latitude) + (point.y - centerY) / size;
    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0D - 2.0D * y))));
    return new LatLng(lat, lng);
  }

  public LatLng a(Point point) {
    return fromScreenLocation(point);
  }
}
