/*
 * Keeps a circle's center, radius and visibility, taken from its options; only visibility can
 * change afterwards, through b.
 */
package com.google.android.m4b.maps.model;

/**
 * A circle on a map, made from CircleOptions.
 */
public class d_2 {
  private final Shapes.Owner owner;
  private final LatLng center;
  private final double radius;
  private boolean visible;
  private boolean removed;

  public d_2(CircleOptions options, Shapes.Owner owner) {
    this.owner = owner;
    this.center = options.getCenter();
    this.radius = options.getRadius();
    this.visible = options.isVisible();
  }

  public void a() {
    remove();
  }

  public void remove() {
    // The flag makes removal one-shot: the owner, if any, hears onRemove once, and a, which
    // forwards here, behaves the same.
    if (!removed) {
      removed = true;
      if (owner != null) {
        owner.onRemove(this);
      }
    }
  }

  public void b(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  public LatLng getCenter() {
    return center;
  }

  public double getRadius() {
    return radius;
  }
}
