package yoda.rearch.models.pricing;

/**
 * Result of a fare (price) request, as ServicesViewModel hands it to its observers.
 */
public class FareResult {
}
