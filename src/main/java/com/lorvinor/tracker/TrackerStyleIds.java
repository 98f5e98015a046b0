/*
 * Holds one static int constant, styleId, for the tracker package.
 */
package com.lorvinor.tracker;

public final class TrackerStyleIds {
  public static final int styleId = 2132084618;
}
