/*
 * Wraps either a resource id with no bitmap, or a bitmap with id 0, in a BitmapDescriptor; each
 * one-letter a overload is the same call as its long-named twin.
 */
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images from drawable resources and bitmaps.
 */
public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {
  }

  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor(resourceId, null);
  }

  public static BitmapDescriptor fromBitmap(Bitmap image) {
    // A null image throws here at once; fromResource makes no check on its id.
    if (image == null) {
      throw new NullPointerException("null bitmap");
    }
    return new BitmapDescriptor(0, image);
  }

  public static BitmapDescriptor a(Bitmap image) {
    return fromBitmap(image);
  }

  public static BitmapDescriptor a(int resourceId) {
    return fromResource(resourceId);
  }
}
