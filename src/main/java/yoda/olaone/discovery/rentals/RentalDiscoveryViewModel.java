package yoda.olaone.discovery.rentals;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorvinor.customer.model.LocationData;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.AnalyticsTracker;
import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.rental.RentalApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.RentalsRepository;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.discovery.rental.RentalUtils;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.rentals.RentalsResponse;

/**
 * The olaone rental tab's packages, fetched as RentalsViewModel fetches them, through a rental
 * repository of its own ("rental" category) for the user and location of the shared
 * ServicesViewModel. All LiveData returned is the repository's.
 */
public class RentalDiscoveryViewModel extends ViewModel {

    private final ServicesViewModel servicesViewModel;
    private final AnalyticsTracker analyticsTracker;
    private final RentalsRepository repository;

    public RentalDiscoveryViewModel(ServicesViewModel servicesViewModel, AnalyticsTracker analyticsTracker) {
        this.servicesViewModel = servicesViewModel;
        this.analyticsTracker = analyticsTracker;
        this.repository = new RentalsRepository(BookingRepository.getInstance().createService(RentalApi.class),
                BookingRepository.getInstance().createService(ConsentService.class), "rental");
    }

    public LiveData<RentalsErrorCodes> getErrorLiveData() {
        return repository.getRentalsErrorData();
    }

    public MutableLiveData<RentalsResponse> getResponseLiveData() {
        return repository.getRentalsData();
    }

    /** An event per rental request: true while a new request loads. */
    public LiveData<Event<Boolean>> getResetLiveData() {
        return repository.getLoadingData();
    }

    /** The parameters of the last rental request, compared by the fragment to decide whether to refetch. */
    public Map<String, Object> getLastRequestMap() {
        return repository.lastRequestParams;
    }

    /** Case-insensitive, so "Corporate" and "CORPORATE" both count. */
    public Boolean isCorporateRequest() {
        return servicesViewModel != null && "corporate".equalsIgnoreCase(servicesViewModel.getEffectiveUserType());
    }

    /**
     * Corporate reasons are included only for a corporate user. The device location, not the
     * pickup, goes to the repository; the pickup only shapes the parameters, and the category is
     * the request's tag.
     */
    public void fetchRentals(LocationData pickup, String categoryId) {
        if (servicesViewModel == null) {
            return;
        }
        HashMap<String, Object> params = RentalUtils.buildAnalyticsParams(pickup,
                servicesViewModel.getEffectiveUserType(), isCorporateRequest() ? servicesViewModel.getCorpReasons() : null);
        repository.fetchRentalAvailability(servicesViewModel.getCurrentLocationLiveData().getValue(), params, categoryId, 0L, true, false);
    }

    /** The chosen special package's destination. */
    public void setDestination(String destination) {
        repository.getTitleData().setValue(destination);
    }

    public void selectPackage(String packageId) {
        repository.getMessageData().setValue(packageId);
    }
}
