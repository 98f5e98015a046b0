package com.lorvinor.customer.ui.bookingevents;

/**
 * Posted when the booking screen stops.
 */
public class BookingStoppedEvent {
}
