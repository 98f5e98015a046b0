/*
 * Converts between screen pixels and latitude/longitude through a camera, going through world
 * coordinates in both directions. The view rectangle is stored at construction, so
 * getVisibleRegion always uses that rectangle, and a different rectangle needs a new instance.
 */
package com.google.android.m4b.maps.impl;

import android.graphics.Point;

import com.google.android.m4b.maps.camera.Camera;
import com.google.android.m4b.maps.common.ObjectUtil;
import com.google.android.m4b.maps.geometry.BoundingBox;
import com.google.android.m4b.maps.geometry.ViewQuad;
import com.google.android.m4b.maps.geometry.WorldPoint;
import com.google.android.m4b.maps.model.LatLng2;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.VisibleRegion;
import com.google.android.m4b.maps.view.ProjectionDelegate;

/**
 * Projection backed by a camera and a fixed view rectangle.
 */
public final class CameraProjection implements ProjectionDelegate {
  private final Camera projection;
  private final int viewLeft;
  private final int viewTop;
  private final int viewWidth;
  private final int viewHeight;

  public CameraProjection(Camera projection, int viewLeft, int viewTop, int viewWidth,
      int viewHeight) {
    this.projection = projection;
    this.viewLeft = viewLeft;
    this.viewTop = viewTop;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
  }

  @Override
  public final LatLng2 fromScreenLocation(Point location) {
    // The camera may return no world point for a screen position. That case is returned as null
    // instead of being converted.
    WorldPoint worldCoordinate = projection.fromScreen(location.x, location.y);
    if (worldCoordinate == null) {
      return null;
    }
    return worldCoordinate.toLatLng();
  }

  @Override
  public final Point toScreenLocation(LatLng2 latLng) {
    WorldPoint worldCoordinate = new WorldPoint(latLng);
    // The camera returns the pixel position as an array, with x at index 0 and y at index 1.
    int[] screenCoordinate = projection.toScreen(worldCoordinate);
    return new Point(screenCoordinate[0], screenCoordinate[1]);
  }

  @Override
  public final VisibleRegion getVisibleRegion() {
    // The four corners are read from the quad as given. The region's bounds come from the quad's
    // own bounding box, converted corner by corner from world points into a LatLngBounds of
    // south-west and north-east.
    ViewQuad mapBounds = projection.getViewQuad(viewLeft, viewTop, viewWidth, viewHeight);
    LatLng2 nearLeft = mapBounds.getNearLeft().toLatLng();
    LatLng2 nearRight = mapBounds.getNearRight().toLatLng();
    LatLng2 farLeft = mapBounds.getFarLeft().toLatLng();
    LatLng2 farRight = mapBounds.getFarRight().toLatLng();

    BoundingBox box = mapBounds.getBounds();
    WorldPoint southWest = box.getSouthWest();
    WorldPoint northEast = box.getNorthEast();
    LatLngBounds oglBounds =
        new LatLngBounds(southWest.toLatLng(), northEast.toLatLng());

    return new VisibleRegion(nearLeft,
        nearRight, farLeft, farRight, oglBounds);
  }

  @Override
  public final String toString() {
    return ObjectUtil.toStringHelper(this).add("camera", projection).toString();
  }
}
