package com.lorvinor.customer.offline.parser;

/**
 * What SmsBookingParser read out of an offline booking SMS reply: its booking answer.
 */
public class OfflineParseResult {

    private final OfflineBookingResult bookingResult;

    public OfflineParseResult(OfflineBookingResult bookingResult) {
        this.bookingResult = bookingResult;
    }

    public OfflineBookingResult getBookingResult() {
        return bookingResult;
    }
}
