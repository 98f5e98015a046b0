package com.google.android.m4b.maps.model;

/**
 * A polygon on a map.
 */
public class o extends l_2 {
  public o(PolygonOptions options, Shapes.Owner owner) {
    super(options, owner);
  }
}
