/*
 * Lists the three ride service kinds: daily, outstation and rental.
 */
package yoda.rearch.core.rideservice;

public enum RideServiceType {
    DAILY,
    OUTSTATION,
    RENTAL,
}
