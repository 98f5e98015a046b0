/*
 * Ride progress states whose names can be matched against strings without regard to case.
 */
package yoda.rearch.core.rideservice.trackride

enum class RideProgressState {
    NOT_STARTED, IN_PROGRESS, DONE;

    /**
     * "in_progress" matches IN_PROGRESS.
     */
    public fun equalsIgnoreCase(state: String) = name.equals(state, true)
}
