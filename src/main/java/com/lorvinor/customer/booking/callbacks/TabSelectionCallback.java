package com.lorvinor.customer.booking.callbacks;

/**
 * Told of the ride selection sheet of the confirmation panel: expanded, collapsed or dismissed.
 */
public interface TabSelectionCallback {

    void onSheetExpanded();

    void onStateChanged(boolean expanded);

    void onRideSelectionDismissed();
}
