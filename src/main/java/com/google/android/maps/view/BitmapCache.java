package com.google.android.maps.view;

import android.graphics.Bitmap;

import com.google.android.m4b.maps.util.Checks;

import java.util.HashMap;
import java.util.Map;

/**
 * A bitmap cache that allows for the use of bitmaps,
 * but ensures they are not loaded multiple times into memory.
 */
public final class BitmapCache {

  private final ContextManager contextManager;

  private final Map<BitmapDescriptor, CacheEntry> entries;

  public BitmapCache(ContextManager contextManager) {
    this.contextManager = Checks.checkNotNullArgument(contextManager, "contextManager");
    this.entries = new HashMap<BitmapDescriptor, CacheEntry>();
  }

  /**
   * Loads the bitmap only on the first acquire of an equal descriptor; later acquires only raise
   * the count. Each acquire needs one matching release.
   */
  public void acquire(BitmapDescriptor descriptor) {
    CacheEntry entry = entries.get(descriptor);
    // If cache entry doesn't exist, create it with initial value of refCount = 1
    if (entry == null) {
      // If loadBitmap throws, no entry is added, so a later acquire tries again.
      Bitmap bitmap = descriptor.loadBitmap(contextManager);
      entry = new CacheEntry(bitmap);
      entries.put(descriptor, entry);
    } else {
      entry.refCount++;
    }
  }

  public Bitmap get(BitmapDescriptor descriptor) {
    CacheEntry entry = entries.get(descriptor);
    // Throws for a descriptor that was never acquired or has already been fully released.
    Checks.checkState(entry != null, "Unmanaged descriptor");
    return entry.bitmap;
  }

  public void release(BitmapDescriptor descriptor) {
    CacheEntry entry = entries.get(descriptor);
    Checks.checkState(entry != null, "Unmanaged descriptor");
    // The entry is removed on its last release, so a stored count is always at least 1.
    if (entry.refCount == 1) {
      entries.remove(descriptor);
    } else {
      entry.refCount--;
    }
  }
}
