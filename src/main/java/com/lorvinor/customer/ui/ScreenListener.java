package com.lorvinor.customer.ui;

/**
 * Told of the confirmation screen's panels closing and of the location search it opens.
 */
public interface ScreenListener {

    void onPanelDismissed();

    void onPanelClosed();

    void trackLocationSearchLoad();
}
