package com.lorvinor.customer.app;

/**
 * A screen that follows the state of the app (connectivity, server availability, foreground).
 */
public interface AppStateListener {
}
