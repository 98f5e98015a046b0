/*
 * Holds three fixed int drawable ids as public compile-time constants.
 */
package com.brasanix.finance;

public final class DrawableIds {
  public static final int firstDrawableId = 2131231545;

  public static final int secondDrawableId = 2131233562;

  public static final int thirdDrawableId = 2131233563;
}
