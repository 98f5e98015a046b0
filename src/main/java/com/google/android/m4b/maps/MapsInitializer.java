package com.google.android.m4b.maps;

import android.content.Context;

/**
 * Sets up the maps classes before first use; the same as d_2.b.
 */
public final class MapsInitializer {
  private MapsInitializer() {
  }

  /**
   * @throws NullPointerException when context is null
   */
  public static void initialize(Context context) {
    d_2.b(context);
  }
}
