/*
 * Declares a final class with no members.
 */
package yoda.rearch.core.rideservice;

public final class RideServiceHolder {
}
