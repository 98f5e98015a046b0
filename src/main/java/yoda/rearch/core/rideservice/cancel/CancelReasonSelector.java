/*
 * Lets a reason row read and move the adapter's selected and previous positions and redraw one
 * row.
 */
package yoda.rearch.core.rideservice.cancel;

public interface CancelReasonSelector {
    void setPreviousPosition(int position);

    int getSelectedPosition();

    int getPreviousPosition();

    void setSelectedPosition(int position);

    void refreshItem(int position);
}
