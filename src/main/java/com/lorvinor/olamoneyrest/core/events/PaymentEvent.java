package com.lorvinor.olamoneyrest.core.events;

/**
 * A payment was started and its status is to be polled: transactionType and transactionId name
 * it; pollingDuration and pollingInterval (ms) bound the polling.
 */
public class PaymentEvent {
    public String transactionType;
    public String transactionId;
    public long pollingDuration;
    public long pollingInterval;

    public PaymentEvent(String transactionType, String transactionId, long pollingDuration, long pollingInterval) {
        this.transactionType = transactionType;
        this.transactionId = transactionId;
        this.pollingDuration = pollingDuration;
        this.pollingInterval = pollingInterval;
    }
}
