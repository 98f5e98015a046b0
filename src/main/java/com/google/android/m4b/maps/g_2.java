package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;

/**
 * A map projection; the same as Projection.
 */
public class g_2 extends Projection {
  g_2(CameraPosition camera, int centerX, int centerY) {
    super(camera, centerX, centerY);
  }
}
