/*
 * Holds two fixed int ids, named for selected and unselected dots.
 */
package com.lorvinor.viewpagerdotsindicator;

public final class DotsIndicatorStyleIds {
  public static final int selectedDotId = 2131233621;

  public static final int unselectedDotId = 2131233622;
}
