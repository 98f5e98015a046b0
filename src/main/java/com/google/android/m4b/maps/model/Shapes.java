package com.google.android.m4b.maps.model;

/**
 * What polylines, polygons and circles tell their map.
 */
public final class Shapes {
  private Shapes() {
  }

  /**
   * Told when a shape leaves its map.
   */
  public interface Owner {
    void onRemove(Object shape);
  }
}
