package com.lorvinor.olamoneyrest.core.events;

/**
 * Asks the host to poll the status of transactionId every pollingInterval ms for at most
 * pollingDuration ms.
 */
public class PollEvent {
    public String transactionId;
    public long pollingDuration;
    public long pollingInterval;

    public PollEvent(String transactionId, long pollingDuration, long pollingInterval) {
        this.transactionId = transactionId;
        this.pollingDuration = pollingDuration;
        this.pollingInterval = pollingInterval;
    }
}
