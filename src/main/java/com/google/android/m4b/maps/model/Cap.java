package com.google.android.m4b.maps.model;

/**
 * The shape drawn at an end of a polyline.
 */
public class Cap {
  public static final int TYPE_BUTT = 0;
  public static final int TYPE_SQUARE = 1;
  public static final int TYPE_ROUND = 2;
  public static final int TYPE_CUSTOM = 3;

  private final int type;

  protected Cap(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
