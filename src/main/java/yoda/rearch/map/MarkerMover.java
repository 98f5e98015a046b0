package yoda.rearch.map;

import com.google.android.m4b.maps.model.LatLng;

public class MarkerMover {
    private final RouteDashLine controller;
    private final RouteRequest tracker;

    public MarkerMover(RouteDashLine controller, RouteRequest tracker) {
        this.controller = controller;
        this.tracker = tracker;
    }

    public void stop() {
        controller.stopAnimation();
    }

    public void setSpeed(int speed) {
        controller.setSpeed(speed);
    }

    /**
     * The endpoints are stored on the tracker first, so it already holds them when the controller
     * starts the move.
     */
    public void moveMarker(LatLng before, LatLng after, float heading) {
        tracker.from = before;
        tracker.to = after;
        controller.setPoints(before, after, heading);
    }

    /** Moves the line to the new endpoints; the distance sets its length. */
    public void animate(LatLng from, LatLng to, float distance) {
        moveMarker(from, to, distance);
    }

    /** Stops the animation and takes the line off the map after the delay (ms). */
    public void finish(int delay) {
        controller.stopAnimation();
        controller.removeDelayed(delay);
    }

    /** Takes the line off the map after the delay (ms). */
    public void dismiss(int delay) {
        controller.removeDelayed(delay);
    }
}
