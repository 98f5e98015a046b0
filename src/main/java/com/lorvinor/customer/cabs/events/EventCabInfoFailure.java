package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus when the cabs around the pickup could not be loaded: the message, the
 * kind of failure, and the header and description the booking screen shows for it.
 */
public class EventCabInfoFailure {

    public enum FailureType {NO_INTERNET, SERVER_UNREACHABLE, OUT_OF_SERVICE_AREA}

    private final String message;
    private final FailureType failureType;
    private final String header;
    private final String description;

    public EventCabInfoFailure(String message, FailureType failureType, String header, String description) {
        this.message = message;
        this.failureType = failureType;
        this.header = header;
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public FailureType getFailureType() {
        return failureType;
    }

    public String getHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }
}
