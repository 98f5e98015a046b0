package yoda.rearch.booking.state.helper;

/**
 * Pickup and ride pricing helper that ServicesViewModel is built with and hands out.
 */
public class PickupHelper {
}
