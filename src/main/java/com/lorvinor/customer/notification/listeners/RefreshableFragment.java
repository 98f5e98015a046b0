package com.lorvinor.customer.notification.listeners;

/**
 * A page that reloads what it shows when its host asks.
 */
public interface RefreshableFragment {

    void refresh();
}
