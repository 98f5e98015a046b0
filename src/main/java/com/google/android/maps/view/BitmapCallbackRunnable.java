/*
 * Wraps a renderer, a captured bitmap and a callback so delivery can be posted and run later. When
 * run, it hands the bitmap and callback to the renderer's snapshotter with the flag false.
 */
package com.google.android.maps.view;

import android.graphics.Bitmap;

import com.google.android.m4b.maps.listener.SnapshotCallback;

/** Runnable which delivers a captured bitmap to its callback. */
final class BitmapCallbackRunnable implements Runnable {

  private MapRenderer mapRenderer;
  private Bitmap bitmap;
  private SnapshotCallback callback;

  BitmapCallbackRunnable(MapRenderer mapRenderer, Bitmap bitmap,
      SnapshotCallback callback) {
    this.mapRenderer = mapRenderer;
    this.bitmap = bitmap;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Unchecked exceptions and errors are rethrown as they are, and any other throwable is wrapped
    // in a RuntimeException, because run cannot declare checked exceptions.
    try {
      this.mapRenderer.snapshotter.deliverSnapshot(bitmap, callback, false);
    } catch (Throwable e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else if (e instanceof Error) {
        throw (Error) e;
      }
      throw new RuntimeException(e);
    }
  }
}
