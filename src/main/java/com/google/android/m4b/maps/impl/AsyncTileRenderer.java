/*
 * Prepares a captured map snapshot as a bitmap for display, then passes display and callback
 * delivery to an executor as an AsyncTileTask, so preparation and delivery can run on different
 * threads.
 */
package com.google.android.m4b.maps.impl;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.m4b.maps.graphics.BitmapUtil;
import com.google.android.m4b.maps.remote.SnapshotCallback;
import com.google.android.m4b.maps.view.FeatureFlags;
import com.google.android.m4b.maps.view.SnapshotHelper;

import java.util.concurrent.Executor;

public final class AsyncTileRenderer extends SnapshotHelper {
  public AsyncTileRenderer(InternalMapView owner, View stageView, View overlayElementView,
      Executor executor, FeatureFlags flags) {
    super((View) owner, stageView, overlayElementView, executor, flags);
  }

  @Override
  protected final void onSnapshot(Bitmap bitmap, SnapshotCallback tile, boolean drawTile) {
    // Preparation runs on the calling thread. The owner adjusts the raw capture first, and then
    // BitmapUtil processes that result.
    Bitmap bitmapToDisplay =
        BitmapUtil.prepare(((InternalMapView) owner).prepareSnapshot(bitmap));
    executor.execute(new AsyncTileTask(this, bitmapToDisplay,
        drawTile, tile));
  }
}
