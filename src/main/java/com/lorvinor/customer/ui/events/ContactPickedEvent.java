package com.lorvinor.customer.ui.events;

/**
 * A contact picked for a recharge or a transfer: its uri (may be null), name and number.
 */
public class ContactPickedEvent {

    public final String uriPath;
    public final String name;
    public final String number;

    public ContactPickedEvent(String uriPath, String name, String number) {
        this.uriPath = uriPath;
        this.name = name;
        this.number = number;
    }
}
