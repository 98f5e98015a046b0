package com.google.android.m4b.maps;

import android.content.Context;

/**
 * Sets up the maps classes before first use: keeps the application context that marker images
 * are decoded with.
 */
public final class d_2 {
  private static Context appContext;

  private d_2() {
  }

  /**
   * @throws NullPointerException when context is null
   */
  public static synchronized void b(Context context) {
    appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public static synchronized Context getContext() {
    return appContext;
  }
}
