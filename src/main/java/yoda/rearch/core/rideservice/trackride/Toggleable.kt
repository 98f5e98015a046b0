/*
 * Exposes a read-only enabled flag for implementing types.
 */
package yoda.rearch.core.rideservice.trackride

interface Toggleable {
    val isEnabled: Boolean
}
