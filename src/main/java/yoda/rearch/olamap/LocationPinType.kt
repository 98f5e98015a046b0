/*
 * Lists the kinds of location pin, from pickup through ride tracking.
 */
package yoda.rearch.olamap

enum class LocationPinType {
    PICKUP,DESTINATION,CATEGORY,BOOKING,TRACK_CALL_DRIVER,TRACK_CLIENT_LOCATED,TRACK_RIDE_IN_PROGRESS
}
