/*
 * Two kinds of track-ride update: NEW and UPDATE.
 */
package yoda.rearch.core.rideservice.trackride

enum class TrackRideUpdateType {
    NEW,UPDATE
}
