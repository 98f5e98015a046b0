package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus when an offline (SMS) booking cannot be made: the message and why.
 */
public class EventOfflineFailure {

    public enum FailureType {OFFLINE_NO_HASH, OFFLINE_NO_LOC}

    private final String message;
    private final FailureType failureType;

    public EventOfflineFailure(String message, FailureType failureType) {
        this.message = message;
        this.failureType = failureType;
    }

    public String getMessage() {
        return message;
    }

    public FailureType getFailureType() {
        return failureType;
    }
}
