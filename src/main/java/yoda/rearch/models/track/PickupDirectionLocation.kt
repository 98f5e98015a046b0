/*
 * Holds a pickup latitude and longitude, each nullable but defaulting to 0.0.
 */
package yoda.rearch.models.track

data class PickupDirectionLocation(
    val lat: Double? = 0.0,
    val lng: Double? = 0.0)
