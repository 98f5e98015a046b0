package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus while no cab info is there to show (the empty bottom sheet).
 */
public class EmptyStateEvent {
}
