package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus with the result of a surcharge (peak fare) check.
 */
public class SurchargeEvent {

    public boolean success;
}
