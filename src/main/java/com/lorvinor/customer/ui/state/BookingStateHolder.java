package com.lorvinor.customer.ui.state;

/**
 * Holds the state of the booking screen.
 */
public class BookingStateHolder {
}
