/*
 * Holds a target LatLng and zoom. When applied, it records the action and then asks the
 * CameraUpdateTarget to move there, passing the caller's pause count through unchanged.
 */
package com.google.android.maps.view;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A CameraUpdateAction that moves and zooms to a target.
 */
final class LatLngZoomUpdate implements CameraUpdateAction {
    private LatLng latLng;
    private float zoom;

    LatLngZoomUpdate(LatLng target, float z) {
        latLng = target;
        zoom = z;
    }

    @Override
    public final void apply(CameraUpdateTarget target, int pauseUpdateCount, ActionRecorder actionRecorder) {
        // Recording happens before the move, so the action is logged even if the move throws.
        actionRecorder.record(ActionRecorder.Action.CAMERA_UPDATE_NEW_LATLNG_ZOOM);
        target.moveToLatLngZoom(latLng, zoom, pauseUpdateCount);
    }

    @Override
    public String toString() {
        // The description is only the action's name, so the target and zoom do not appear in logs.
        return "" + ActionRecorder.Action.CAMERA_UPDATE_NEW_LATLNG_ZOOM;
    }
}
