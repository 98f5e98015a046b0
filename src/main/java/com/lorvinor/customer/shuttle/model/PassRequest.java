/*
 * Holds the ids of a requested seat: the boarding and alighting stops, and the trip by both its
 * scheduled id and its live id. All four are set one by one and read 0 until set.
 */
package com.lorvinor.customer.shuttle.model;

/**
 * A seat asked for on a trip of the route between two stops.
 */
public class PassRequest {

    private int fromStopId;
    private int toStopId;
    private int liveTripId;
    private int tripId;

    public int getFromStopId() {
        return fromStopId;
    }

    public void setFromStopId(int fromStopId) {
        this.fromStopId = fromStopId;
    }

    public int getToStopId() {
        return toStopId;
    }

    public void setToStopId(int toStopId) {
        this.toStopId = toStopId;
    }

    public int getLiveTripId() {
        return liveTripId;
    }

    public void setLiveTripId(int liveTripId) {
        this.liveTripId = liveTripId;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }
}
