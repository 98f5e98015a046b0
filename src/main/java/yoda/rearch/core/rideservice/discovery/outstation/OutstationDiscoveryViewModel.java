/*
 * Turns a pickup location into an outstation discovery fetch. The result is written into the
 * shared RideServiceViewModel LiveData rather than returned, and the fragment observes it there.
 */
package yoda.rearch.core.rideservice.discovery.outstation;

import android.app.Application;

import androidx.annotation.NonNull;

import com.lorvinor.customer.model.LocationData;

import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.utils.ObjectsUtils;

public class OutstationDiscoveryViewModel extends LifecycleViewModel {

    private OutstationRepository repository;
    private RideServiceViewModel rideServiceViewModel;

    public OutstationDiscoveryViewModel(@NonNull Application application, OutstationRepository repository, RideServiceViewModel rideServiceViewModel) {
        super(application);
        this.rideServiceViewModel = rideServiceViewModel;
        this.repository = repository;
    }

    /**
     * Builds pickup params from the location and passes the booking id LiveData's current value,
     * which may be null. Nothing is fetched when rideServiceViewModel is null.
     */
    public void updateLocation(LocationData locationData) {
        if (ObjectsUtils.isNonNull(rideServiceViewModel))
            repository.fetchDiscovery(repository.buildPickupParams(locationData), BookingRepository.getInstance().getBookingIdLive().getValue(), rideServiceViewModel.getOutstationDiscoveryLive());
    }

}
