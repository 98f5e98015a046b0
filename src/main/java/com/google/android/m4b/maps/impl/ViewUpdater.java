package com.google.android.m4b.maps.impl;

/**
 * Runs the base update of the map view.
 */
final class ViewUpdater implements Runnable {
  private MapViewImpl owner;

  ViewUpdater(MapViewImpl owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Uses baseUpdate, so scheduled updates skip the hover reset done by update.
    owner.baseUpdate();
  }
}
