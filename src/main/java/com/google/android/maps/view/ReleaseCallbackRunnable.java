package com.google.android.maps.view;

import com.google.android.m4b.maps.listener.SnapshotCallback;

/** A runnable that releases the bitmap capture callback without a bitmap. */
final class ReleaseCallbackRunnable implements Runnable {

  private MapRenderer mapRenderer;
  private SnapshotCallback callback;

  ReleaseCallbackRunnable(MapRenderer mapRenderer, SnapshotCallback callback) {
    this.mapRenderer = mapRenderer;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Passes a null bitmap with true, whereas BitmapCallbackRunnable passes a captured bitmap with
    // false.
    mapRenderer.snapshotter.deliverSnapshot(null, callback, true);
  }
}
