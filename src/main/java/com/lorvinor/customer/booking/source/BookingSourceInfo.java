package com.lorvinor.customer.booking.source;

/**
 * Where a booking of a category was started from, as the booking profile sheet reads it
 * ("bfse_source": 1 ride now, 2 ride later, 3 continue).
 */
public class BookingSourceInfo {

    public final String categoryId;
    public final int source;

    public BookingSourceInfo(String categoryId, int source) {
        this.categoryId = categoryId;
        this.source = source;
    }
}
