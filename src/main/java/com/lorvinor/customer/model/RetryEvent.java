package com.lorvinor.customer.model;

/**
 * Posted on the event bus when a booking screen's retry view opens (closed false) and when the
 * screen is left with the back key (closed true).
 */
public class RetryEvent {

    public final boolean closed;

    public RetryEvent(boolean closed) {
        this.closed = closed;
    }
}
