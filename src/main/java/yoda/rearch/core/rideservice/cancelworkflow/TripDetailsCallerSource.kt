/*
 * Caller sources whose toString gives the lowercase text, so TRACK_RIDE prints "track_ride".
 */
package yoda.rearch.core.rideservice.cancelworkflow

enum class TripDetailsCallerSource(private val source: String) {
    ALLOCATION("allocation"),
    TRACK_RIDE("track_ride");

    override fun toString(): String {
        return source
    }
}
