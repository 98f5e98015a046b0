/*
 * The same two passthroughs as class b, declared in the other order: c forwards a resource id and
 * a forwards a bitmap.
 */
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images; the same as BitmapDescriptorFactory.
 */
public final class b_2 {
  private b_2() {
  }

  public static BitmapDescriptor c(int resourceId) {
    return BitmapDescriptorFactory.fromResource(resourceId);
  }

  public static BitmapDescriptor a(Bitmap image) {
    return BitmapDescriptorFactory.fromBitmap(image);
  }
}
