package com.google.android.maps.view;

/**
 * This class implements a {@link Runnable} that releases the delegate of
 * the {@link ViewController}.
 */
final class ReleaseRunnable implements Runnable {

  private ViewController viewController;

  /**
   * Constructs a new release runnable for the given viewController.
   *
   * @param viewController the viewController to release when this runnable is run
   */
  ReleaseRunnable(ViewController viewController) {
    this.viewController = viewController;
  }

  @Override
  public final void run() {
    // The delegate is read when run executes, so whichever delegate the controller holds at that
    // moment is released.
    viewController.delegate.release();
  }
}
