/*
 * Two static passthroughs to BitmapDescriptorFactory: a calls fromBitmap and c calls fromResource.
 * The private constructor stops instances.
 */
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images; the same as BitmapDescriptorFactory.
 */
public final class b {
  private b() {
  }

  public static BitmapDescriptor a(Bitmap image) {
    return BitmapDescriptorFactory.fromBitmap(image);
  }

  public static BitmapDescriptor c(int resourceId) {
    return BitmapDescriptorFactory.fromResource(resourceId);
  }
}
