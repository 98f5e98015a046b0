package yoda.rearch.models.outstation;

/**
 * Result of an outstation request, as ServicesViewModel hands it to its observers.
 */
public class OutstationResult {
}
