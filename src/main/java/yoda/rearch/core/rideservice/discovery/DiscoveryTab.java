package yoda.rearch.core.rideservice.discovery;

/**
 * A fragment made to be shown as a page of the discovery screen's service tabs.
 */
public interface DiscoveryTab {
}
