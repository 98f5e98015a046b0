/*
 * Immutable event carrying one connectivity flag, posted by ConnectivityReceiver when the state
 * changes.
 */
package com.lorvinor.customer.model;

public class ConnectivityChangedEvent {

    private boolean mIsConnected;

    private ConnectivityChangedEvent() {
    }

    public boolean isConnected() {
        return this.mIsConnected;
    }

    public ConnectivityChangedEvent(boolean isConnected) {
        this.mIsConnected = isConnected;
    }
}
