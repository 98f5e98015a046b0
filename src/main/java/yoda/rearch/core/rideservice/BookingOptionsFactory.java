package yoda.rearch.core.rideservice;

import android.os.Bundle;

/**
 * Builds the booking options of a category; its id goes into the extras under "category_id".
 */
public final class BookingOptionsFactory {

    private BookingOptionsFactory() {
    }

    public static BookingOptions create(String categoryId) {
        Bundle extras = new Bundle();
        extras.putString("category_id", categoryId);
        return new BookingOptions(extras);
    }
}
