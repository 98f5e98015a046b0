package yoda.rearch.core.rideservice;

import android.os.Bundle;

/**
 * Options of a booking for one category, handed to the booking screens as extras.
 */
public class BookingOptions {

    private final Bundle extras;

    public BookingOptions(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
