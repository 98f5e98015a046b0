package com.google.android.m4b.maps.model;

/**
 * A polyline on a map.
 */
public class Polyline extends m_2 {
  public Polyline(PolylineOptions options, Shapes.Owner owner) {
    super(options, owner);
  }
}
