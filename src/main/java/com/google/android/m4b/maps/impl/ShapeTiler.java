package com.google.android.m4b.maps.impl;

import com.google.android.m4b.maps.geometry.Shape;
import com.google.android.m4b.maps.geometry.WorldPoint;
import com.google.android.m4b.maps.model.LatLng2;
import com.google.android.m4b.maps.model.StrokeStyle;
import com.google.android.m4b.maps.renderer.PolylineTile;
import com.google.android.m4b.maps.view.TileBounds;

import java.util.List;

/**
 * Builds polyline tiles from shapes and splits point sequences at the antimeridian.
 */
final class ShapeTiler {
  /**
   * The single instance of this class.
   */
  public static final ShapeTiler instance = new ShapeTiler();

  /**
   * The output list is cleared first. Empty shapes produce no tile, and bounds are applied only
   * after all tiles are built.
   */
  public static void populateTiles(List<Shape> shapes, float scaleFactor,
      int tileBorder, TileBounds downSampledBounds,
      TileBounds originalBounds, int maxVertexCount,
      StrokeStyle[] strokeColors, List<PolylineTile> tiles) {
    tiles.clear();
    int zoom = TileMath.toZoom(tileBorder);
    for (Shape shape : shapes) {
      if (shape.size() > 0) {
        tiles.add(new PolylineTile(shape, scaleFactor, zoom, 0, 0, maxVertexCount,
            strokeColors));
      }
    }
    ErrorMapper.applyDownsampledBounds(tiles, downSampledBounds);
    ErrorMapper.applyOriginalBounds(tiles, originalBounds);
  }

  /**
   * Splits a sequence of points at the antimeridian such that no resulting shape spans the
   * antimeridian.  If the input is closed (ie first point == last point) then the output will be
   * closed also (the last point of the last resulting shape will be the first point of the first
   * resulting shape).
   */
  public static void splitAtAntimeridian(List<LatLng2> points,
      List<Shape> shapes) {
    // The output is cleared first. Empty input still yields one empty shape from the final build.
    shapes.clear();
    Shape.Builder builder = new Shape.Builder();
    WorldPoint prevWorldPoint = null;

    // Every input point appears once in the output, and each crossing adds two edge points.
    for (LatLng2 latlng : points) {
      WorldPoint worldPoint = new WorldPoint(latlng);
      // 536870912 is half the world width, 1073741824 the full width.
      if (prevWorldPoint != null &&
          Math.abs(worldPoint.getX() - prevWorldPoint.getX()) >
              536870912) {
        // The segment crosses the antimeridian: end the current shape at one edge of the world
        // and begin a new shape at the opposite edge.
        if (worldPoint.getX() - prevWorldPoint.getX() > 536870912) {
          // Crossing from the western edge to the eastern edge.
          float t = (float) (worldPoint.getY() - prevWorldPoint.getY()) /
              (worldPoint.getX() - prevWorldPoint.getX() - 1073741824);
          // t is y change per unit x along the wrapped segment, whose x delta is dx minus the
          // world width. For example, prev x -536870000 and cur x 536870000 give 1073740000 -
          // 1073741824 = -1824, so the west edge lies 912 units west of prev.
          WorldPoint northIntersect = new WorldPoint(-536870912,
              (int) (prevWorldPoint.getY() +
              t * (-536870912 - prevWorldPoint.getX())));
          WorldPoint southIntersect = new WorldPoint(536870911,
              (int) (worldPoint.getY() +
              t * (536870912 - worldPoint.getX())));
          // End the current shape at the western edge.
          builder.add(northIntersect);
          shapes.add(builder.build());
          // Begin a new shape at the eastern edge.
          builder = new Shape.Builder();
          builder.add(southIntersect);
        } else {
          // Crossing from the eastern edge to the western edge.
          if (worldPoint.getX() - prevWorldPoint.getX() >= -536870912) {
            // Reaching this branch means dx < -536870912. Anything else breaks the crossing test
            // above.
            throw new AssertionError();
          }
          float t = (float) (prevWorldPoint.getY() - worldPoint.getY()) /
              (prevWorldPoint.getX() - worldPoint.getX() - 1073741824);
          WorldPoint southIntersect = new WorldPoint(536870911,
              (int) (prevWorldPoint.getY() +
              t * (536870911 - prevWorldPoint.getX())));
          WorldPoint northIntersect = new WorldPoint(-536870912,
              (int) (worldPoint.getY() +
              t * (-536870912 - worldPoint.getX())));
          // End the current shape at the eastern edge.
          builder.add(southIntersect);
          shapes.add(builder.build());
          // Begin a new shape at the western edge.
          builder = new Shape.Builder();
          builder.add(northIntersect);
        }
        // The original point is a vertex in the new shape.
        builder.add(worldPoint);
      } else {
        builder.add(worldPoint);
      }
      prevWorldPoint = worldPoint;
    }
    // Don't forget the last, partial shape.
    shapes.add(builder.build());
  }

  // no instances
  private ShapeTiler() {
  }
}
