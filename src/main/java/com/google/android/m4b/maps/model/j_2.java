package com.google.android.m4b.maps.model;

/**
 * One step of a stroke pattern: a dash, a dot or a gap of a given length in pixels.
 */
public class j_2 {
  public static final int TYPE_DASH = 0;
  public static final int TYPE_DOT = 1;
  public static final int TYPE_GAP = 2;

  private final int type;
  private final Float length;

  j_2(int type, Float length) {
    this.type = type;
    this.length = length;
  }

  public int getType() {
    return type;
  }

  public Float getLength() {
    return length;
  }
}
