package com.lorvinor.customer.platform.common;

/**
 * The booking settings of a city.
 */
public class CityConfig {

    /** 1 while bookings of the city are on. */
    public int bookingStatus;

    public boolean isBookingStatusActive(int bookingStatus) {
        return bookingStatus == 1;
    }
}
