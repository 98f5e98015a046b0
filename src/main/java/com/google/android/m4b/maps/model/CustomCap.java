/*
 * A cap that holds a bitmap descriptor and a reference width as public fields and prints both in
 * brackets; its constructor passes 0 to Cap.
 */
package com.google.android.m4b.maps.model;

public final class CustomCap extends Cap {
  public BitmapDescriptor bitmapDescriptor;
  public float refWidth;

  @Override
  public final String toString() {
    String descriptor = String.valueOf(this.bitmapDescriptor);
    float width = this.refWidth;
    return (new StringBuilder(descriptor.length() + 55)).append("[CustomCap: bitmapDescriptor=").append(descriptor).append(" refWidth=").append(width).append("]").toString();
  }

  protected CustomCap() {
    super(0);
  }
}
