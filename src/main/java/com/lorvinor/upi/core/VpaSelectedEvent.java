package com.lorvinor.upi.core;

/**
 * Posted on the EventBus when the user picks one of the UPI IDs the chooser lists.
 */
public class VpaSelectedEvent {
    public final String vpa;

    public VpaSelectedEvent(String vpa) {
        this.vpa = vpa;
    }
}
