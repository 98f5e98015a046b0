/*
 * Empty final class with no fields, constructors or methods.
 */
package yoda.rearch.core.rideservice.discovery;

public final class DiscoveryPlaceholder2 {
}
