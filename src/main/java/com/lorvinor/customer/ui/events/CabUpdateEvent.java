package com.lorvinor.customer.ui.events;

/**
 * Posted on the event bus when the cabs around the pickup have moved or changed.
 */
public class CabUpdateEvent {
}
