package com.lorvinor.customer.booking;

/**
 * Helps the booking screen make a booking.
 */
public class BookingHelper {
}
