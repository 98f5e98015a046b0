package com.google.android.m4b.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image for a marker: a drawable resource, or a bitmap.
 */
public class a_2 {
  private final int resourceId;
  private final Bitmap bitmap;

  a_2(int resourceId, Bitmap bitmap) {
    this.resourceId = resourceId;
    this.bitmap = bitmap;
  }

  public int getResourceId() {
    return resourceId;
  }

  /**
   * The image as a bitmap; a resource is decoded from the context's resources.
   */
  public Bitmap getBitmap(Context context) {
    if (bitmap != null) {
      return bitmap;
    }
    return BitmapFactory.decodeResource(context.getResources(), resourceId);
  }
}
