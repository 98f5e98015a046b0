package com.google.android.m4b.maps.model;

/**
 * One step of a stroke pattern.
 */
public class PatternItem extends j_2 {
  public PatternItem(int type, Float length) {
    super(type, length);
  }

  @Override
  public String toString() {
    return "[PatternItem: type=" + getType() + " length=" + getLength() + "]";
  }
}
