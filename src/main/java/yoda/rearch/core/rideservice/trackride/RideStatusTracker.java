package yoda.rearch.core.rideservice.trackride;

/** Tracks the status of the ride shown on the track-ride screen. */
public class RideStatusTracker {
}
