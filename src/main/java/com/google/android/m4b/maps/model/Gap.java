package com.google.android.m4b.maps.model;

/**
 * A gap of a stroke pattern; a negative length counts as 0.
 */
public class Gap extends PatternItem {
  public final float length;

  public Gap(float length) {
    super(TYPE_GAP, Math.max(length, 0.0F));
    this.length = Math.max(length, 0.0F);
  }
}
