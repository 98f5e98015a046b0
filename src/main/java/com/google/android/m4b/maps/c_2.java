package com.google.android.m4b.maps;

/**
 * A map; the same as GoogleMap, with its camera callback under the short names.
 */
public class c_2 extends GoogleMap {
  /**
   * Told when a camera move ends: a() when it was cancelled, b() when it finished (as
   * GoogleMap.CancelableCallback onCancel and onFinish).
   */
  public interface a_2 {
    void a();

    void b();
  }
}
