/*
 * Builds the RideServiceViewModel for an activity with saved-state support. The constructor
 * creates every repository, API client and the Geocoder once, so all ViewModels this factory
 * creates share those instances. create then only assembles them with the SavedStateHandle the
 * framework supplies. Each network API comes from the shared BookingRepository's createService,
 * and search zone ids are kept in a private SharedPreferences file named search.
 */
package yoda.rearch.core.rideservice;

import android.app.Application;
import android.content.Context;
import android.location.Geocoder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.UserProfile;

import java.util.Locale;

import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.category.rental.RentalApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.profile.ProfileRepository;
import yoda.rearch.core.rideservice.api.CategoryAvailabilityApi;
import yoda.rearch.core.rideservice.api.DiscoveryService;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.rearch.core.rideservice.api.RideApi;
import yoda.rearch.core.rideservice.discovery.onetap.CategoryAvailabilityFetcher;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.core.rideservice.search.ZoneIdStore;
import yoda.rearch.models.Insets;
import yoda.rearch.payment.PaymentsRepository;

public class RideServiceViewModelFactory extends AbstractSavedStateViewModelFactory {

    private final RideSearchRepository searchRepository;
    private final CategoryAvailabilityFetcher onetapRepository;
    private final Application application;
    private final PaymentsRepository paymentsRepository;
    private final DiscoveryRepository rideServiceRepository;
    private final Geocoder geocoder;
    private final LiveData<Insets> serviceLiveData;
    private final RentalsRepository rentalRepository;
    private final ProfileRepository profileRepository;
    private final OutstationRepository outstationRepository;

    public RideServiceViewModelFactory(AppCompatActivity activity, LiveData<Insets> serviceLiveData) {
        // The activity is the saved-state owner; null means no default arguments seed the
        // SavedStateHandle.
        super(activity, null);
        application = activity.getApplication();
        searchRepository = new RideSearchRepository(
                provideSearchApi(), CacheManager.getInstance(application), createSearchStore(application));
        onetapRepository = new CategoryAvailabilityFetcher(provideOnetapApi());
        paymentsRepository = new PaymentsRepository();
        // The user profile is fetched once here, when the factory is built, rather than for each
        // ViewModel.
        rideServiceRepository = new DiscoveryRepository(provideRideServiceApi(), provideRideServiceGateway(), UserProfile.getInstance(activity));
        // The rental and outstation repositories get the category ids rental and outstation, and
        // each gets its own ConsentService from a separate createService call.
        rentalRepository = new RentalsRepository(provideRentalRepository(),
                provideCategoryCore(), "rental");
        profileRepository = new ProfileRepository(new AppContext(activity), CacheManager.getInstance(application));
        outstationRepository = new OutstationRepository(provideOutstationCore(), provideCategoryCore(), "outstation");
        // The Geocoder keeps the default locale in effect when the factory is built; a later
        // locale change does not reach it.
        geocoder = new Geocoder(activity, Locale.getDefault());
        this.serviceLiveData = serviceLiveData;
    }

    @NonNull
    @Override
    protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle savedStateHandle) {
        return (T) new RideServiceViewModel(application, geocoder, serviceLiveData, searchRepository, paymentsRepository,
                rideServiceRepository, rentalRepository, outstationRepository, profileRepository, onetapRepository, savedStateHandle);
    }

    /**
     * Each provider calls createService on the shared BookingRepository every time it is used;
     * this class keeps the results only in the fields set by the constructor.
     */
    private static ConsentService provideCategoryCore() {
        return BookingRepository.getInstance().createService(ConsentService.class);
    }

    private static DiscoveryService provideRideServiceApi() {
        return BookingRepository.getInstance().createService(DiscoveryService.class);
    }

    private static RideApi provideRideServiceGateway() {
        return BookingRepository.getInstance().createService(RideApi.class);
    }

    private static CategoryAvailabilityApi provideOnetapApi() {
        return BookingRepository.getInstance().createService(CategoryAvailabilityApi.class);
    }

    private static OutstationApi provideOutstationCore() {
        return BookingRepository.getInstance().createService(OutstationApi.class);
    }

    private static RentalApi provideRentalRepository() {
        return BookingRepository.getInstance().createService(RentalApi.class);
    }

    private static LocationService provideSearchApi() {
        return BookingRepository.getInstance().createService(LocationService.class);
    }
    /**
     * MODE_PRIVATE keeps the search preferences file readable only by this app.
     */
    private static ZoneIdStore createSearchStore(Application application) {
        return new ZoneIdStore(application.getSharedPreferences("search", Context.MODE_PRIVATE));
    }
}
