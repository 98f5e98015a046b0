/*
 * Holds a whole CameraPosition. When applied, it records the action and then hands the position
 * and pause count to the target's moveCamera.
 */
package com.google.android.maps.view;

import com.google.android.m4b.maps.model.CameraPosition;

/**
 * A CameraUpdateAction that moves the camera to a new camera position.
 */
final class NewCameraPositionUpdate implements CameraUpdateAction {
    private CameraPosition cameraPosition;

    NewCameraPositionUpdate(CameraPosition pos) {
        cameraPosition = pos;
    }

    @Override
    public final void apply(CameraUpdateTarget target, int pauseUpdateCount, ActionRecorder actionRecorder) {
        actionRecorder.record(ActionRecorder.Action.CAMERA_UPDATE_NEW_CAMERA_POSITION);
        target.moveCamera(cameraPosition, pauseUpdateCount);
    }

    @Override
    public String toString() {
        // The description is only the action's name and does not include the stored position.
        return "" + ActionRecorder.Action.CAMERA_UPDATE_NEW_CAMERA_POSITION;
    }
}
