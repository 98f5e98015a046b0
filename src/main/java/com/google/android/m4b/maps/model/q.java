package com.google.android.m4b.maps.model;

/**
 * A polyline on a map.
 */
public class q extends Polyline {
  public q(PolylineOptions options, Shapes.Owner owner) {
    super(options, owner);
  }
}
