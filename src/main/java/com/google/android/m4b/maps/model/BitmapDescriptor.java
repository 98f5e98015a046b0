package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker; made by BitmapDescriptorFactory.
 */
public class BitmapDescriptor extends a_2 {
  BitmapDescriptor(int resourceId, Bitmap bitmap) {
    super(resourceId, bitmap);
  }
}
