/*
 * Names the ride service types as plain enum constants.
 */
package yoda.rearch.core.rideservice;

public enum ServiceTypeEnum {
    DAILY,
    OUTSTATION,
    RENTAL,
    DRIVE,
    FOODPANDA
}
