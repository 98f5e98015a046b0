/*
 * Builds the allocation repository for a ride category and gives it a network service from the
 * shared BookingRepository. "local" and "rental" both get a rental repository, "outstation" gets
 * its own, and every other id falls back to the generic booking repository.
 */
package yoda.rearch.core.rideservice;

import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.rental.RentalApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.api.BookingService;

public class AllocationRepoFactory {

    /**
     * Each call returns a new repository with a newly requested service. A null categoryId makes
     * the string switch throw NullPointerException.
     */
    public static BaseAllocationRepository create(String categoryId) {
        switch (categoryId) {
            case "local":
            case "rental":
                RentalApi rentalApi = BookingRepository.getInstance().createService(RentalApi.class);
                return new RentalBookingRepository(rentalApi);
            case "outstation":
                OutstationApi outstationApi = BookingRepository.getInstance().createService(OutstationApi.class);
                return new OutstationBookingRepository(outstationApi);
            default:
                BookingService bookingService = BookingRepository.getInstance().createService(BookingService.class);
                return new BookingAllocationRepository(bookingService);
        }
    }

}
