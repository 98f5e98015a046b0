/*
 * Declares an empty final class with no fields or methods.
 */
package yoda.rearch.core.rideservice;

public final class RideServiceEmpty {}
