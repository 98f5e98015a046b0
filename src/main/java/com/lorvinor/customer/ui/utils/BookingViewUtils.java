package com.lorvinor.customer.ui.utils;

/**
 * View helpers of the booking screen.
 */
public class BookingViewUtils {
}
