package com.lorvinor.customer.model;

/**
 * The booking settings of the booking screen.
 */
public class BookingConfig {
}
