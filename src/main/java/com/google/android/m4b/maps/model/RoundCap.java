package com.google.android.m4b.maps.model;

/**
 * A half circle at the end of a polyline.
 */
public final class RoundCap extends Cap {
  public RoundCap() {
    super(TYPE_ROUND);
  }

  @Override
  public String toString() {
    return "[RoundCap]";
  }
}
