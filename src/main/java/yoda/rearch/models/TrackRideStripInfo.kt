/*
 * Both properties must be assigned before they are read, or lateinit access throws.
 */
package yoda.rearch.models

class TrackRideStripInfo {
    lateinit var rideCards : List<RideCard>
    lateinit var multiTenantTrackCard:  DiscoveryResponseData.MultiTenantTrackCard
}
