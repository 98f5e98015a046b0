/*
 * Declares a final class with no members for the snap-location package.
 */
package yoda.rearch.core.rideservice.snaplocation;

public final class SnapLocationConstants {
}
