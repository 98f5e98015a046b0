/*
 * Mutable flags, both false at start; firstDiscoveryLogged keeps first_discovery from repeating
 * for one instance.
 */
package yoda.rearch.core.rideservice.discovery.analytics;

public class DiscoveryAnalyticsData {
    public boolean firstDiscoveryLogged;
    public boolean dataReady;

    public DiscoveryAnalyticsData() {
        firstDiscoveryLogged = false;
        dataReady = false;
    }
}
