package yoda.rearch.models;

/**
 * Fare estimate of a ride, as ServicesViewModel hands it to its observers.
 */
public class RideEstimate {
}
