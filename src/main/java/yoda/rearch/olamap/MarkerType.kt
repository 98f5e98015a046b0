/*
 * Lists the marker kinds that an OlaMarkerState builder can be given.
 */
package yoda.rearch.olamap

enum class MarkerType {
    PICKUP, DROP, STOP, IN_TRIP_DROP, ASSET, ZONE_SELECTED, ZONE_NOT_SELECTED, BIKE_PACKAGE_PICKUP, BIKE_PACKAGE_DROP, SHARE_RIDE
}
