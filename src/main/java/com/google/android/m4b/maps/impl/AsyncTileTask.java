/*
 * Finishes a snapshot on the executor's thread. The prepared bitmap is first shown through the
 * renderer, and only after that is the same bitmap passed to the snapshot callback.
 */
package com.google.android.m4b.maps.impl;

import android.graphics.Bitmap;

import com.google.android.m4b.maps.remote.SnapshotCallback;

/**
 * Displays a processed snapshot and hands it to the callback.
 */
final class AsyncTileTask implements Runnable {
  private AsyncTileRenderer renderer;
  private Bitmap bitmap;
  private boolean forceRedraw;
  private SnapshotCallback tile;

  AsyncTileTask(AsyncTileRenderer renderer, Bitmap bitmap, boolean forceRedraw,
      SnapshotCallback tile) {
    this.renderer = renderer;
    this.bitmap = bitmap;
    this.forceRedraw = forceRedraw;
    this.tile = tile;
  }

  @Override
  public final void run() {
    renderer.display(bitmap, forceRedraw);
    renderer.deliver(tile, bitmap);
  }
}
