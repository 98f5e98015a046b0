package yoda.rearch.category.cityrides;

import yoda.rearch.category.core.ConsentService;

/**
 * The city rides category repository under the name the view models and factories use for it;
 * its requests and live data are those of cityrides.CityRidesViewModel.
 */
public class CityRidesRepository extends CityRidesViewModel {

    public CityRidesRepository(CityRidesApi api, ConsentService consentService, String subscriptionId) {
        super(api, consentService, subscriptionId);
    }
}
