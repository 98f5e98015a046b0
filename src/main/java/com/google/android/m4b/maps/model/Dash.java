/*
 * A pattern item that holds a dash length of zero or more.
 */
package com.google.android.m4b.maps.model;

public final class Dash extends PatternItem {
  public final float length;

  public Dash(float length) {
    // Negative input is clamped, so Dash(-3) passes 0 to the superclass and stores 0 here.
    super(0, Math.max(length, 0.0F));
    this.length = Math.max(length, 0.0F);
  }

  @Override
  public final String toString() {
    float length = this.length;
    return (new StringBuilder(30)).append("[Dash: length=").append(length).append("]").toString();
  }
}
