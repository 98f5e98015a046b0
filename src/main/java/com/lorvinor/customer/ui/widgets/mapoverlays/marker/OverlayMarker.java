package com.lorvinor.customer.ui.widgets.mapoverlays.marker;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Bitmap drawn on an overlay, centred on the screen point of its map position.
 */
public class OverlayMarker {
    private Bitmap icon;
    private LatLng latLng;
    private MarkerListener listener;

    // Keep this screen point up to date with the absolute screen position of the latLng
    private Point screenPoint;

    public Bitmap getIcon() {
        return icon;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Point getScreenPoint() {
        return screenPoint;
    }

    /**
     * Convenience method to notify listeners about a major change.
     * Listener will update their states and invalidate to trigger a fresh draw
     */
    public void notifyChanged() {
        // OverlayView answers this by dropping the marker from its list and redrawing.
        if (listener != null)
            listener.onMarkerRemoved(this);
    }

    /**
     * Takes the marker off the overlay that shows it.
     */
    public void remove() {
        if (listener != null)
            listener.onMarkerRemoved(this);
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * OverlayView sets this in addMarker and again in every updateProjection call.
     */
    public void setScreenPoint(Point screenPoint) {
        this.screenPoint = screenPoint;
    }

    /**
     * Implemented by OverlayView, which registers itself when a marker is added.
     */
    public static interface MarkerListener {
        public void onMarkerRemoved(OverlayMarker marker);
    }
}
