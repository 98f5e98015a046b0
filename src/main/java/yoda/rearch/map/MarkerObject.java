package yoda.rearch.map;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

/**
 * A drawn map marker that can be animated through its position, rotation and alpha properties.
 * Each new position is also reported to the lottie view listener, so a view drawn over the marker
 * can follow it.
 */
public class MarkerObject {

    /**
     * Told where the marker now stands, so an overlay view can be moved with it.
     */
    public interface LottieViewPositionListener {
        void lottieViewPosition(LatLng position);
    }

    private final Marker marker;
    private LottieViewPositionListener lottieViewListener;

    public MarkerObject(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public void setPosition(LatLng position) {
        marker.setPosition(position);
        if (lottieViewListener != null) {
            lottieViewListener.lottieViewPosition(position);
        }
    }

    public float getRotation() {
        return marker.getRotation();
    }

    public void setRotation(float rotation) {
        marker.setRotation(rotation);
    }

    public float getAlpha() {
        return marker.getAlpha();
    }

    public void setAlpha(float alpha) {
        marker.setAlpha(alpha);
    }

    public void setLottieViewListener(LottieViewPositionListener listener) {
        this.lottieViewListener = listener;
    }

    /**
     * Removes the marker from the map; the listener is dropped with it.
     */
    public void destroy() {
        lottieViewListener = null;
        marker.remove();
    }
}
