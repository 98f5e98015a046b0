package mapsdk.core.ui.camera.model;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Where the map camera stands: its target and zoom.
 */
public class CameraState {

    public LatLng target;
    public float zoom;

    public CameraState(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
