/*
 * Follows a LatLng target on screen across camera moves and hands the route entry the target's
 * pixel shift, plus the new zoom when it changes. The reversed flag picks p() and x() over o() and
 * w(). Nothing is forwarded until setTarget() has run.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays;

import android.graphics.Point;

import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;

class CameraFollower {
    private LatLng target;
    private Point lastPoint;
    /**
     * A value of -1 makes the first camera update count as a zoom change.
     */
    private float lastZoom = -1f;
    public Point screenPoint;
    private boolean zoomChanged = false;
    private boolean reversed;
    private boolean attached;
    private float deltaX;
    private float deltaY;

    public CameraFollower(boolean reversed) {
        this.reversed = reversed;
    }

    public LatLng getTarget() {
        return target;
    }

    void onCameraChanged(Projection map, CameraPosition position, RouteOverlayView.RouteEntry style) {
        if (lastZoom != position.zoom) {
            zoomChanged = true;
        }
        lastZoom = position.zoom;
        // Zoom is tracked before a target exists, so a pending change still reaches the entry on
        // the first call after setTarget().
        if (target == null) {
            return;
        }
        screenPoint = map.toScreenLocation(target);

        if (lastPoint != null) {
            // A target moving from (100, 200) to (90, 210) gives deltas (10, -10), passed on
            // negated as (-10, 10), the target's own shift.
            deltaX = lastPoint.x - screenPoint.x;
            deltaY = lastPoint.y - screenPoint.y;
        }
        if (attached) {

            if (zoomChanged) {
                if (reversed) {
                    style.p(position.zoom);

                } else {
                    style.o(position.zoom);

                }
                zoomChanged = false;
            }

            if (!reversed) {
                style.w(-deltaX, -deltaY);
            } else {
                style.x(-deltaX, -deltaY);
            }
            // Updated only while attached; until it is set, the deltas keep their previous values,
            // zero at first.
            lastPoint = screenPoint;
        }
    }

    public void setTarget(LatLng target) {
        this.target = target;
        attached = true;
    }

}
