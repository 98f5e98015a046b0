package com.lorvinor.customer.ui.bookingevents;

/**
 * Posted when the booking screen resumes.
 */
public class BookingResumedEvent {
}
