package com.google.android.maps.view;

/**
 * This class implements a {@link Runnable} that tears down the delegate of
 * the {@link StreetViewRenderer}.
 */
final class TeardownRunnable implements Runnable {

  private StreetViewRenderer renderer;

  /**
   * Constructs a new teardown runnable for the given renderer.
   *
   * @param renderer the renderer to teardown when this runnable is run
   */
  TeardownRunnable(StreetViewRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  public final void run() {
    // The delegate is read when run executes, so teardown applies to whatever delegate the
    // renderer holds then.
    renderer.delegate.teardown();
  }
}
