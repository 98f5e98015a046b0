/*
 * Holds a polygon's outline, colours and visibility, taken from PolygonOptions, and reports
 * removal to an optional owner. The outline is copied in, and getPoints copies it out again, so
 * neither the options nor callers can change it. Only the fill colour, through b, and visibility,
 * through c, change later.
 */
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on a map, made from PolygonOptions.
 */
public class l_2 {
  private final Shapes.Owner owner;
  private final List<LatLng> points;
  private int fillColor;
  private int strokeColor;
  private float strokeWidth;
  private boolean visible;
  private boolean removed;

  public l_2(PolygonOptions options, Shapes.Owner owner) {
    this.owner = owner;
    this.points = new ArrayList<>(options.getPoints());
    this.fillColor = options.getFillColor();
    this.strokeColor = options.getStrokeColor();
    this.strokeWidth = options.getStrokeWidth();
    this.visible = options.isVisible();
  }

  public void a() {
    remove();
  }

  public void remove() {
    // Guarded by the flag, so a and remove notify the owner at most once.
    if (!removed) {
      removed = true;
      if (owner != null) {
        owner.onRemove(this);
      }
    }
  }

  public void b(int color) {
    this.fillColor = color;
  }

  public int getFillColor() {
    return fillColor;
  }

  public void c(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getStrokeColor() {
    return strokeColor;
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  public List<LatLng> getPoints() {
    return new ArrayList<>(points);
  }
}
