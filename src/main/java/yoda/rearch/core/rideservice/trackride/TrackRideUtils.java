/*
 * Declares a final class with no members.
 */
package yoda.rearch.core.rideservice.trackride;

public final class TrackRideUtils {
}
