/*
 * Chooses the repository behind a ride category's view model from the category name, creating
 * network services through the BookingRepository singleton.
 */
package yoda.rearch.category.factory;

import yoda.rearch.category.cityrides.CityRidesApi;
import yoda.rearch.category.cityrides.CityRidesRepository;
import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.core.ConsentViewModel;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;

public class BaseCategoryRepositoryFactory {

    /**
     * A consent service is created on every call, though the "rental" branch returns the ride
     * service's fare repository without it. Every name other than "outstation" and "rental" gets a
     * CityRidesRepository, and a null name throws NullPointerException from the string switch.
     */
    public static ConsentViewModel createRepository(String categoryName, RideServiceViewModel rideService) {
        ConsentService consentService = BookingRepository.getInstance().createService(ConsentService.class);
        switch (categoryName) {
            case "outstation":
                OutstationApi repository = BookingRepository.getInstance().createService(OutstationApi.class);
                return new OutstationRepository(repository, consentService, categoryName);
            case "rental" :
                return rideService.getFareRepo();
            default:
                CityRidesApi cityRidesApi = BookingRepository.getInstance().createService(CityRidesApi.class);
                return new CityRidesRepository(cityRidesApi, consentService, categoryName);
        }
    }
}
