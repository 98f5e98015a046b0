package com.lorvinor.customer.ui.bookingevents;

/**
 * Posted when the booking screen pauses.
 */
public class BookingPausedEvent {
}
