package com.lorvinor.customer.ui.events;

/**
 * Posted on the event bus when the booking screen stops.
 */
public class BookingScreenStopEvent {
}
