/*
 * Picks a BookingCreateManager subclass by booking type: outstation has its own, rental and local
 * share SimpleBookingParams, and any other value gets FullBookingParams.
 */
package yoda.rearch.models.booking;

import com.lorvinor.customer.model.confirmation.BookingData;

public class BookingParamFactory {

    public static BookingCreateManager getBookingCreateManager(String bookingType, BookingData bookingData){
        // Matching is exact and case-sensitive, and a null type throws NullPointerException.
        switch (bookingType){
            case "outstation" :
                return new OutstationBookingParams(bookingData);
            case "rental" :
            case "local" :
                return new SimpleBookingParams(bookingData);
            default:
                return new FullBookingParams(bookingData);
        }
    }
}
