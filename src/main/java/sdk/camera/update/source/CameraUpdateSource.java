package sdk.camera.update.source;

import android.content.Context;

import com.google.android.m4b.maps.model.LatLng;

import java.lang.ref.WeakReference;

import sdk.camera.CameraUpdateListener;

/**
 * The camera moves of a screen's map (the source names the screen), passed to a listener.
 */
public class CameraUpdateSource {

    private final Context context;
    private final Object app;
    private final String source;
    private WeakReference<CameraUpdateListener> listener;

    public CameraUpdateSource(Context context, Object app, String source) {
        this.context = context;
        this.app = app;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setListener(WeakReference<CameraUpdateListener> listener) {
        this.listener = listener;
    }

    /** Tells the listener, while it lives, of a camera move. */
    public void onCameraUpdated(LatLng target, float zoom) {
        CameraUpdateListener l = listener != null ? listener.get() : null;
        if (l != null) {
            l.onCameraUpdated(target, zoom);
        }
    }
}
