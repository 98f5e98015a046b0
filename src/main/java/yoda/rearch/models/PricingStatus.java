package yoda.rearch.models;

/**
 * Pricing status of the ride being booked, as ServicesViewModel holds it.
 */
public class PricingStatus {
}
