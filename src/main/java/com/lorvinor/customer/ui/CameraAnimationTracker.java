package com.lorvinor.customer.ui;

/**
 * Counts the camera animations of the map that are running.
 */
public class CameraAnimationTracker {

    private int running;

    public void onAnimationStarted() {
        running++;
    }

    public void onAnimationFinished() {
        if (running > 0) {
            running--;
        }
    }

    /** A camera animation the screen started is still running. */
    public boolean isAnimating() {
        return running > 0;
    }
}
