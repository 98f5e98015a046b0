/*
 * Accumulates a polygon's outline points, hole rings and styling through chainable setters, with
 * one-letter aliases forwarding to the named ones. Every incoming point passes through LatLng.of,
 * so the stored lists hold LatLng values only. The getters return the internal lists themselves,
 * so changes made through them alter these options.
 */
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a polygon is made from: its outline, holes, stroke and fill.
 */
public final class PolygonOptions {
  private final List<LatLng> points = new ArrayList<>();
  private final List<List<LatLng>> holes = new ArrayList<>();
  private float strokeWidth = 10.0F;
  /**
   * Colours are packed ARGB ints: the stroke defaults to opaque black, and the fill defaults to 0,
   * which is fully transparent.
   */
  private int strokeColor = 0xff000000;
  private int fillColor = 0;
  private float zIndex;
  private boolean visible = true;
  /**
   * Null until set, and set back to null when strokePattern receives null.
   */
  private List<j_2> strokePattern;

  public PolygonOptions add(h_2 point) {
    points.add(LatLng.of(point));
    return this;
  }

  public PolygonOptions a(h_2 point) {
    return add(point);
  }

  public PolygonOptions addAll(Iterable<? extends h_2> points) {
    // Points are appended after any added before, in iteration order.
    for (h_2 point : points) {
      add(point);
    }
    return this;
  }

  public PolygonOptions b(Iterable<? extends h_2> points) {
    return addAll(points);
  }

  public PolygonOptions addHole(Iterable<? extends h_2> points) {
    // Each call adds one new ring, even an empty one; calling twice with the same points yields
    // two holes.
    List<LatLng> hole = new ArrayList<>();
    for (h_2 point : points) {
      hole.add(LatLng.of(point));
    }
    holes.add(hole);
    return this;
  }

  public PolygonOptions c(Iterable<? extends h_2> points) {
    return addHole(points);
  }

  public PolygonOptions strokeWidth(float width) {
    this.strokeWidth = width;
    return this;
  }

  public PolygonOptions r(float width) {
    return strokeWidth(width);
  }

  public PolygonOptions strokeColor(int color) {
    this.strokeColor = color;
    return this;
  }

  public PolygonOptions p(int color) {
    return strokeColor(color);
  }

  public PolygonOptions fillColor(int color) {
    this.fillColor = color;
    return this;
  }

  public PolygonOptions d(int color) {
    return fillColor(color);
  }

  public PolygonOptions strokePattern(List<? extends j_2> pattern) {
    // Copies the list, so later edits to the caller's list do not change the pattern.
    this.strokePattern = pattern == null ? null : new ArrayList<>(pattern);
    return this;
  }

  public PolygonOptions q(List<? extends j_2> pattern) {
    return strokePattern(pattern);
  }

  public PolygonOptions zIndex(float zIndex) {
    this.zIndex = zIndex;
    return this;
  }

  public PolygonOptions visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public List<LatLng> getPoints() {
    return points;
  }

  public List<List<LatLng>> getHoles() {
    return holes;
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  public int getStrokeColor() {
    return strokeColor;
  }

  public int getFillColor() {
    return fillColor;
  }

  public float getZIndex() {
    return zIndex;
  }

  public boolean isVisible() {
    return visible;
  }

  public List<j_2> getStrokePattern() {
    return strokePattern;
  }
}
