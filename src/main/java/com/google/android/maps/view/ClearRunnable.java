/*
 * Wraps a MapController so that its clear() call can be posted and run later as a Runnable.
 */
package com.google.android.maps.view;

/**
 * Clears the map controller.
 */
final class ClearRunnable implements Runnable {

  private MapController mapController;

  ClearRunnable(MapController mapController) {
    this.mapController = mapController;
  }

  @Override
  public final void run() {
    mapController.clear();
  }
}
