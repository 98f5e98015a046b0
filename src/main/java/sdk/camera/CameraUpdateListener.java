package sdk.camera;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Told of the moves of a map camera.
 */
public interface CameraUpdateListener {

    /** The camera of the map moved to the target at the zoom. */
    default void onCameraUpdated(LatLng target, float zoom) {
    }
}
