/*
 * Gives the rentals fragment access to a RentalsRepository: its getters hand out the repository's
 * LiveData and last request parameters, and its setters write the chosen package id and
 * special-package header into repository LiveData. fetchPackages clears the package list, builds
 * request parameters from the pickup, the effective ride type and, for corporate rides only, the
 * corporate reasons. It then starts the availability fetch, whose results reach observers through
 * those same LiveData.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.LocationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.RentalsRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.PackageViewDetails;
import yoda.rearch.models.rentals.RentalsResponse;

public class RentalsViewModel extends OlaViewModel {

    private RentalsRepository repository;

    private RideServiceViewModel rideService;

    public RentalsViewModel(RideServiceViewModel rideService, RentalsRepository repository) {
        this.repository = repository;
        this.rideService = rideService;
    }

    public MutableLiveData<ArrayList<PackageMetaData>> getPackages() {
        return repository.getPackagesData();
    }

    /**
     * Parameters of the last request as the repository keeps them; handleLocation compares a fresh
     * map with this to decide whether to fetch again.
     */
    public Map<String, Object> getParams() {
        return repository.lastRequestParams;
    }

    /**
     * Backed by the repository's loading data; the fragment treats each value as a bento toggle.
     */
    public MutableLiveData<Event<Boolean>> getToggleEvents() {
        return repository.getLoadingData();
    }

    public MutableLiveData<RentalsErrorCodes> getErrorCodes() {
        return repository.getRentalsErrorData();
    }

    public MutableLiveData<RentalsResponse> getRentals() {
        return repository.getRentalsData();
    }

    /**
     * Combines the currently selected package id with the latest rentals response.
     */
    public PackageViewDetails getRentalsRequest() {
        return repository.findPackageViewDetails(repository.getMessageData().getValue(), repository.getRentalsData().getValue());
    }

    protected boolean isCorporate() {
        // Case-insensitive, so "Corporate" also counts; a null ride type gives false.
        return "corporate".equalsIgnoreCase(this.rideService.getEffectiveRideType());
    }

    public void fetchPackages(LocationData pickup, String bookingId) {
        // Cleared first so package observers see no stale list while the fetch runs.
        getPackages().setValue(null);
        HashMap<String, Object> analyticsParams = RentalUtils.buildAnalyticsParams(pickup,
                rideService.getEffectiveRideType(), isCorporate() ? rideService.getCorpReasons() : null);
        // Sends the device's current location alongside the pickup carried in the params.
        repository.fetchRentalAvailability(rideService.getDeviceLocation().getValue(), analyticsParams, bookingId, 0L, true, false);
    }

    public void setSelectedPackageId(String packageId) {
        repository.getMessageData().setValue(packageId);
    }

    public void setSpecialPackageId(String specialPackageId) {
        repository.getTitleData().setValue(specialPackageId);
    }
}
