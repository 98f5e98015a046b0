package com.google.android.m4b.maps.model;

/**
 * A gap of a stroke pattern; a negative length counts as 0.
 */
public final class e_2 extends PatternItem {
  public final float length;

  public e_2(float length) {
    super(TYPE_GAP, Math.max(length, 0.0F));
    this.length = Math.max(length, 0.0F);
  }
}
