package com.lorvinor.customer.location;

/**
 * Follows the user's location while the booking screen runs.
 */
public class LocationTracker {

    private boolean tracking;

    public void start() {
        tracking = true;
    }

    /** Stops following the location. */
    public void stop() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
