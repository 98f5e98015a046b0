package com.google.android.m4b.maps.model;

/**
 * A gap of a stroke pattern; the same as Gap.
 */
public final class e_2 extends Gap {
  public e_2(float length) {
    super(length);
  }
}
