/*
 * Holds two fixed int layout ids as public compile-time constants.
 */
package com.lorvinor.viewpagerdotsindicator;

public final class DotsIndicatorLayoutIds {
  public static final int dotLayoutId = 2131624253;

  public static final int dotLayoutAltId = 2131625177;
}
