package com.google.android.maps.view;

import android.graphics.Bitmap;

import com.google.android.m4b.maps.util.Checks;

/**
 * A class representing a bitmap and its associated reference counter.
 */
final class CacheEntry {

  public final Bitmap bitmap;
  public int refCount;

  public CacheEntry(Bitmap bitmap) {
    this.bitmap = Checks.checkNotNullArgument(bitmap, "bitmap");
    // Starts at 1 because creating the entry counts as the first acquire.
    refCount = 1;
  }
}
