package yoda.rearch.booking.state;

/**
 * State of the ride service that ServicesViewModel hands to its observers as blocker info.
 */
public class ServiceState {
}
