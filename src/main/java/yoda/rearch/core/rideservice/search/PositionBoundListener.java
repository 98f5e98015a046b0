/*
 * Callback a row uses to report the adapter position it was bound at.
 */
package yoda.rearch.core.rideservice.search;

public interface PositionBoundListener {
    void onPositionBound(int position);
}
