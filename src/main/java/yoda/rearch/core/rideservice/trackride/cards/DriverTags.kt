/*
 * Immutable name and key string pair with data-class value equality.
 */
package yoda.rearch.core.rideservice.trackride.cards

data class DriverTags(
    val tagName: String,
    val tagKey: String
)
