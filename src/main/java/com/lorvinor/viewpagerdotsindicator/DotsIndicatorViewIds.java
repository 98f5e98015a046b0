/*
 * Holds three fixed int view ids as public compile-time constants for lookups.
 */
package com.lorvinor.viewpagerdotsindicator;

public final class DotsIndicatorViewIds {
  public static final int indicatorViewId = 2131428625;

  public static final int dotsContainerId = 2131430452;

  public static final int pagerViewId = 2131431837;
}
