package com.lorvinor.customer.model.ride;

/**
 * A ride asked for on the booking screen.
 */
public class RideRequest {

    private boolean rideNow = true;

    /** A ride now, not one booked for later. */
    public boolean isRideNow() {
        return rideNow;
    }
}
