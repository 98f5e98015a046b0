/*
 * Holds a focus point and a zoom delta. When applied, it records the action and asks the
 * CameraUpdateTarget to zoom about that point, passing the pause count through.
 */
package com.google.android.maps.view;

/**
 * A CameraUpdateAction that zooms the camera about a fixed point.
 */
final class ZoomByFixingUpdate implements CameraUpdateAction {
    private float focusX;
    /**
     * The focus y and the delta are ints while the focus x is a float, and each is passed to
     * zoomByFixing exactly as stored.
     */
    private int focusY;
    private int zoomDelta;

    ZoomByFixingUpdate(float x, int y, int delta) {
        focusX = x;
        focusY = y;
        zoomDelta = delta;
    }

    @Override
    public final void apply(CameraUpdateTarget target, int pauseUpdateCount, ActionRecorder actionRecorder) {
        actionRecorder.record(ActionRecorder.Action.CAMERA_UPDATE_ZOOM_BY_FIXING);
        target.zoomByFixing(focusX, focusY, zoomDelta, pauseUpdateCount);
    }

    @Override
    public String toString() {
        // Only the action's name is returned; the focus and delta do not appear.
        return "" + ActionRecorder.Action.CAMERA_UPDATE_ZOOM_BY_FIXING;
    }
}
