package com.lorvinor.customer.booking;

/**
 * Keeps the rides of the booking screen.
 */
public class RideManager {
}
