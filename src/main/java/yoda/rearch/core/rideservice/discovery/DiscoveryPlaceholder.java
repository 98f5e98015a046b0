/*
 * Declares an empty final class with no members.
 */
package yoda.rearch.core.rideservice.discovery;

public final class DiscoveryPlaceholder {

}
