/*
 * Accumulates a polyline's points and styling through chainable setters, with one-letter aliases
 * forwarding to the named ones. Every point goes through LatLng.of before it is appended.
 * getPoints hands back the internal list rather than a copy, while pattern keeps its own copy of
 * the list it is given.
 */
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a polyline is made from: its points, width, colour, caps, pattern and z-index.
 */
public final class PolylineOptions {
  private final List<LatLng> points = new ArrayList<>();
  private float width = 10.0F;
  /**
   * The default colour is opaque black, as a packed ARGB int; the width defaults to 10.
   */
  private int color = 0xff000000;
  private float zIndex;
  private boolean visible = true;
  private boolean geodesic;
  /**
   * Both caps start as butt caps, each its own Cap instance. startCap and endCap store whatever is
   * passed, null included.
   */
  private Cap startCap = new Cap(Cap.TYPE_BUTT);
  private Cap endCap = new Cap(Cap.TYPE_BUTT);
  private List<j_2> pattern;

  public PolylineOptions add(h_2 point) {
    points.add(LatLng.of(point));
    return this;
  }

  /**
   * A call with one point resolves to the single-argument add above; this overload serves arrays
   * and calls with two or more points.
   */
  public PolylineOptions add(h_2... points) {
    for (h_2 point : points) {
      add(point);
    }
    return this;
  }

  public PolylineOptions addAll(Iterable<? extends h_2> points) {
    for (h_2 point : points) {
      add(point);
    }
    return this;
  }

  public PolylineOptions width(float width) {
    this.width = width;
    return this;
  }

  public PolylineOptions p(float width) {
    return width(width);
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public PolylineOptions a(int color) {
    return color(color);
  }

  public PolylineOptions zIndex(float zIndex) {
    this.zIndex = zIndex;
    return this;
  }

  public PolylineOptions n(float zIndex) {
    return zIndex(zIndex);
  }

  public PolylineOptions startCap(Cap cap) {
    this.startCap = cap;
    return this;
  }

  public PolylineOptions o(Cap cap) {
    return startCap(cap);
  }

  public PolylineOptions endCap(Cap cap) {
    this.endCap = cap;
    return this;
  }

  public PolylineOptions b(Cap cap) {
    return endCap(cap);
  }

  public PolylineOptions pattern(List<? extends j_2> pattern) {
    // Null clears the pattern; any other list is copied.
    this.pattern = pattern == null ? null : new ArrayList<>(pattern);
    return this;
  }

  public PolylineOptions visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public PolylineOptions geodesic(boolean geodesic) {
    this.geodesic = geodesic;
    return this;
  }

  public List<LatLng> getPoints() {
    return points;
  }

  public float getWidth() {
    return width;
  }

  public int getColor() {
    return color;
  }

  public float getZIndex() {
    return zIndex;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isGeodesic() {
    return geodesic;
  }

  public Cap getStartCap() {
    return startCap;
  }

  public Cap getEndCap() {
    return endCap;
  }

  public List<j_2> getPattern() {
    return pattern;
  }
}
