package yoda.rearch.models;

/**
 * Status of the current ride, as ServicesViewModel holds it.
 */
public class RideStatus {
}
