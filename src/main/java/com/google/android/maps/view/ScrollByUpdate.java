/*
 * Holds x and y deltas. When applied, it records the action and then asks the target to scroll by
 * them, passing the pause count through.
 */
package com.google.android.maps.view;

/**
 * A CameraUpdateAction that scrolls the camera by a delta.
 */
final class ScrollByUpdate implements CameraUpdateAction {
    private float deltaX;
    private float deltaY;

    ScrollByUpdate(float dx, float dy) {
        deltaX = dx;
        deltaY = dy;
    }

    @Override
    public final void apply(CameraUpdateTarget target, int pauseUpdateCount, ActionRecorder actionRecorder) {
        actionRecorder.record(ActionRecorder.Action.CAMERA_UPDATE_SCROLL_BY);
        target.scrollBy(deltaX, deltaY, pauseUpdateCount);
    }

    @Override
    public String toString() {
        // The deltas are not part of the description.
        return "" + ActionRecorder.Action.CAMERA_UPDATE_SCROLL_BY;
    }
}
