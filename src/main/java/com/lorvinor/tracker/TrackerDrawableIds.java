/*
 * Holds one static int constant, drawableId, for the tracker package.
 */
package com.lorvinor.tracker;

public final class TrackerDrawableIds {
  public static final int drawableId = 2131233332;
}
