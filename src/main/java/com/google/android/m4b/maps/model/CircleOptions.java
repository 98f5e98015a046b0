/*
 * Fluent options whose setters each return this, so calls chain. The one-letter methods a, k, n, l
 * and m forward to center, radius, strokeWidth, strokeColor and strokePattern. The getters hand
 * the collected values on when GoogleMap.addCircle builds the circle. Until set, the centre is
 * null and the radius is 0.
 */
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a circle is made from: centre, radius in metres, stroke and fill.
 */
public final class CircleOptions {
  private LatLng center;
  private double radius;
  /**
   * Defaults: a stroke 10 wide in opaque black (ARGB 0xff000000), fill 0, which is fully
   * transparent, and visible.
   */
  private float strokeWidth = 10.0F;
  private int strokeColor = 0xff000000;
  private int fillColor = 0;
  private boolean visible = true;
  private List<j_2> strokePattern;

  public CircleOptions center(h_2 center) {
    this.center = LatLng.of(center);
    return this;
  }

  public CircleOptions a(h_2 center) {
    return center(center);
  }

  public CircleOptions radius(double radius) {
    this.radius = radius;
    return this;
  }

  public CircleOptions k(double radius) {
    return radius(radius);
  }

  public CircleOptions strokeWidth(float width) {
    this.strokeWidth = width;
    return this;
  }

  public CircleOptions n(float width) {
    return strokeWidth(width);
  }

  public CircleOptions strokeColor(int color) {
    this.strokeColor = color;
    return this;
  }

  public CircleOptions l(int color) {
    return strokeColor(color);
  }

  public CircleOptions fillColor(int color) {
    this.fillColor = color;
    return this;
  }

  public CircleOptions strokePattern(List<? extends j_2> pattern) {
    // The list is copied, so later changes to the caller's list do not reach these options; null
    // clears the pattern.
    this.strokePattern = pattern == null ? null : new ArrayList<>(pattern);
    return this;
  }

  public CircleOptions m(List<? extends j_2> pattern) {
    return strokePattern(pattern);
  }

  public CircleOptions visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public LatLng getCenter() {
    return center;
  }

  public double getRadius() {
    return radius;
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

  public boolean isVisible() {
    return visible;
  }

  public List<j_2> getStrokePattern() {
    return strokePattern;
  }
}
