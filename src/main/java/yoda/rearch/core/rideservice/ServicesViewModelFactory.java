/*
 * Builds the services view model for one activity. The constructor creates the search and
 * discovery repositories and a Geocoder in the default locale once, so every view model this
 * factory makes shares them. create then feeds the map padding into a fresh screen-insets holder
 * and passes it, with new helper objects, to the view model.
 */
package yoda.rearch.core.rideservice;

import android.app.Application;
import android.content.Context;
import android.location.Geocoder;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.customer.location.LocationProvider;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.MapHelper;

import java.util.Locale;

import yoda.rearch.booking.state.helper.PickupHelper;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.profile.ProfileHelper;
import yoda.rearch.core.rideservice.api.DiscoveryService;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.rearch.core.rideservice.api.RideApi;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.core.rideservice.search.ZoneIdStore;
import yoda.rearch.models.Insets;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.payment.PaymentHelper;

/**
 * Builds ServicesViewModel for an activity, as RideServiceViewModelFactory builds RideServiceViewModel:
 * the repositories are created once, in the constructor, and the main screen's map padding is handed
 * to the view model (as the screen insets it reads) for as long as the activity lives.
 */
public class ServicesViewModelFactory implements ViewModelProvider.Factory {

    private final FragmentActivity activity;
    private final Application application;
    private final LiveData<Insets> mapPadding;
    private final Geocoder geocoder;
    private final RideSearchRepository searchRepository;
    private final DiscoveryRepository discoveryRepository;

    /**
     * The activity must be non-null, because the application, the user profile for discovery and
     * the Geocoder all come from it. The search repository keeps its zone ids in the private
     * "search" preferences.
     */
    public ServicesViewModelFactory(FragmentActivity activity, LiveData<Insets> mapPadding) {
        this.activity = activity;
        this.application = activity.getApplication();
        this.mapPadding = mapPadding;
        searchRepository = new RideSearchRepository(BookingRepository.getInstance().createService(LocationService.class),
                CacheManager.getInstance(application),
                new ZoneIdStore(application.getSharedPreferences("search", Context.MODE_PRIVATE)));
        discoveryRepository = new DiscoveryRepository(BookingRepository.getInstance().createService(DiscoveryService.class),
                BookingRepository.getInstance().createService(RideApi.class), UserProfile.getInstance(activity));
        geocoder = new Geocoder(activity, Locale.getDefault());
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Each call makes a new holder, so each view model gets its own insets stream, fed by its
        // own observer on mapPadding.
        MutableLiveData<ScreenInsets> screenInsets = new MutableLiveData<>();
        // With no map padding the holder is never set, and the view model reads null insets.
        if (mapPadding != null) {
            // Each Insets is copied field by field, so a padding of (0, 24, 0, 300) becomes
            // ScreenInsets(0, 24, 0, 300). A null padding value is passed on as null.
            mapPadding.observe(activity, insets -> screenInsets.setValue(insets == null ? null
                    : new ScreenInsets(insets.left, insets.top, insets.right, insets.bottom)));
        }
        // modelClass is not checked, as in RideServiceViewModelFactory: only ServicesViewModel is built.
        return (T) new ServicesViewModel(application, geocoder, screenInsets, searchRepository, new PaymentHelper(),
                new MapHelper(), new LocationProvider(), new PickupHelper(), new ProfileHelper(), null, discoveryRepository);
    }
}
