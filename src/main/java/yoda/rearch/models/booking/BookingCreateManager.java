/*
 * Abstract base for request builders: each subclass turns a device Location and LocationData into
 * a value of type T, reading the BookingData it was given at construction.
 */
package yoda.rearch.models.booking;

import android.location.Location;

import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.BookingData;

public abstract class BookingCreateManager<T> {

    protected BookingData bookingData;

    public BookingCreateManager(BookingData bookingData) {
       this.bookingData = bookingData;
    }

    abstract public T getParams(Location location, LocationData locationData);
}
