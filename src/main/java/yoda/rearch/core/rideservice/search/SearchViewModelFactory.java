/*
 * Creates the SearchViewModel scoped to a fragment. It supplies the application, the ride
 * service's search repository, the pickup-location LiveData, the service type and the ride service
 * itself. ViewModelProviders returns any instance already created for that fragment, so the
 * factory runs only on the first request. Later calls with a different service string do not
 * change the existing model.
 */
package yoda.rearch.core.rideservice.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.model.LocationData;

import yoda.rearch.core.rideservice.RideServiceViewModel;

public class SearchViewModelFactory {

    public static SearchViewModel create(Fragment f,
                                         RideServiceViewModel rideService,
                                         String service) {
        // f.getActivity() is dereferenced directly, so the fragment must be attached to an
        // activity when create is called.
        ViewModelProvider.Factory searchVMFactory = new ViewModelFactoryImpl(service,
                f.getActivity().getApplication(),
                rideService.getSearchRepo(),
                rideService.getPickupMediatorLive(),
                rideService);
        return ViewModelProviders.of(f, searchVMFactory).get(SearchViewModel.class);
    }

    private static class ViewModelFactoryImpl implements ViewModelProvider.Factory {

        private final Application application;
        private final String serviceType;
        private final RideSearchRepository dataSource;
        private final LiveData<LocationData> locationData;
        private final RideServiceViewModel rideService;

        private ViewModelFactoryImpl(
                String serviceType,
                Application application,
                RideSearchRepository dataSource,
                LiveData<LocationData> locationData,
                RideServiceViewModel rideService) {
            this.application = application;
            this.serviceType = serviceType;
            this.dataSource = dataSource;
            this.locationData = locationData;
            this.rideService = rideService;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new SearchViewModel(
                    application,
                    dataSource,
                    locationData,
                    serviceType,
                    rideService);
        }
    }
}
