/*
 * Holds a polyline's points and style, taken from PolylineOptions, and reports removal to an
 * optional owner. Points, colour, width, z-index and visibility can change later. Several
 * one-letter methods forward to the named ones or repeat them: c matches setColor, d matches
 * setPoints, e sets the z-index and b removes.
 */
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline on a map, made from PolylineOptions.
 */
public class m_2 {
  private final Shapes.Owner owner;
  private final List<LatLng> points;
  private float width;
  private int color;
  private float zIndex;
  private boolean visible;
  private boolean removed;

  public m_2(PolylineOptions options, Shapes.Owner owner) {
    this.owner = owner;
    // Copied, so later edits to the options' list do not move this line.
    this.points = new ArrayList<>(options.getPoints());
    this.width = options.getWidth();
    this.color = options.getColor();
    this.zIndex = options.getZIndex();
    this.visible = options.isVisible();
  }

  /**
   * A copy of the points.
   */
  public List<LatLng> a() {
    return new ArrayList<>(points);
  }

  public List<LatLng> getPoints() {
    return new ArrayList<>(points);
  }

  public void b() {
    remove();
  }

  public void remove() {
    if (!removed) {
      removed = true;
      if (owner != null) {
        owner.onRemove(this);
      }
    }
  }

  public void c(int color) {
    this.color = color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getColor() {
    return color;
  }

  public void d(List<? extends h_2> points) {
    setPoints(points);
  }

  public void setPoints(List<? extends h_2> points) {
    // Replaces the points in place: the final list is cleared and refilled, each point converted
    // by LatLng.of. Callers holding an earlier getPoints copy keep the old points.
    this.points.clear();
    for (h_2 point : points) {
      this.points.add(LatLng.of(point));
    }
  }

  public void e(float zIndex) {
    this.zIndex = zIndex;
  }

  public float getZIndex() {
    return zIndex;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
