package yoda.rearch.core.rideservice.trackride;

/** Holds the state of the track-ride screen. */
public class TrackRideStore {
}
