package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus when the cab data was refreshed and the rate cards are rebuilt.
 */
public class CabsRefreshEvent {
}
