package com.google.android.m4b.maps.model;

/**
 * A dash of a stroke pattern; a negative length counts as 0.
 */
public final class f_2 extends PatternItem {
  public final float length;

  public f_2(float length) {
    super(TYPE_DASH, Math.max(length, 0.0F));
    this.length = Math.max(length, 0.0F);
  }
}
