/*
 * Lets callers query enabled and visible state and trigger one action.
 */
package yoda.rearch.core.rideservice.trackride

interface TrackRideStateListener {
    fun isEnabled(): Boolean
    fun onAction()
    fun isVisible(): Boolean
}
