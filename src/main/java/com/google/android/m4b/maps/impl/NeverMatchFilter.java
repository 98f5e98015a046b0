package com.google.android.m4b.maps.impl;

import com.google.android.m4b.maps.geometry.WorldPoint;
import com.google.android.m4b.maps.renderer.FeatureFilter;

/**
 * A feature filter that never matches.
 */
final class NeverMatchFilter implements FeatureFilter {
  private FeatureListener listener;

  /**
   * Installed by setFeatureListener for any non-null listener. Both handlers return false, so
   * every click and long click is declined.
   */
  NeverMatchFilter(FeatureListener listener) {
    this.listener = listener;
  }

  @Override
  public final boolean handlesClick(WorldPoint geoPoint) {
    // we are never interested in anything
    return false;
  }

  @Override
  public final boolean handlesLongClick(WorldPoint coord) {
    // again, we are never interested in anything
    return false;
  }
}
