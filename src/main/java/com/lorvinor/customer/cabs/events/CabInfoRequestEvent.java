package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus to ask for the cabs around the pickup to be loaded again.
 */
public class CabInfoRequestEvent {
}
