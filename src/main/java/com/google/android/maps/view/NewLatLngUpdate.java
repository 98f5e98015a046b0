/*
 * Holds a LatLng. When applied, it records the action and then asks the target to move to it with
 * the given pause count.
 */
package com.google.android.maps.view;

import com.google.android.m4b.maps.model.LatLng;

/**
 * CameraUpdateAction that moves the camera to target latlng.
 */
final class NewLatLngUpdate implements CameraUpdateAction {
    private LatLng latLng;

    NewLatLngUpdate(LatLng target) {
        latLng = target;
    }

    @Override
    public final void apply(CameraUpdateTarget target, int pauseUpdateCount, ActionRecorder actionRecorder) {
        actionRecorder.record(ActionRecorder.Action.CAMERA_UPDATE_NEW_LATLNG);
        target.moveToLatLng(latLng, pauseUpdateCount);
    }

    @Override
    public String toString() {
        // Only the action's name is returned; the target coordinates are left out.
        return "" + ActionRecorder.Action.CAMERA_UPDATE_NEW_LATLNG;
    }
}
