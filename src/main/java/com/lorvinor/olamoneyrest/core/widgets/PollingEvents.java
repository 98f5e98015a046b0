package com.lorvinor.olamoneyrest.core.widgets;

/**
 * Link between a payment progress dialog and the screen that polls the payment's status.
 */
public interface PollingEvents {
    /**
     * Asks for the status of transactionId to be polled (again).
     */
    void onPoll(String transactionId);

    /**
     * The dialog went away: stop polling.
     */
    void stop();

    /**
     * Whether the poller still wants results.
     */
    boolean isActive();
}
