/*
 * Lets a ViewModelProvider build AllocationViewModel from the track repository, ride service and
 * bundle passed to the static create method. The constructor is private, so that method is the
 * only way to get a factory.
 */
package yoda.rearch.allocation.vm;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.TrackRepository;

public class TrackViewModelFactory implements ViewModelProvider.Factory {

    private TrackRepository trackRepository;
    private RideServiceViewModel rideService;
    private Bundle bundle;

    private TrackViewModelFactory(TrackRepository trackRepository,
                                  RideServiceViewModel rideService,
                                  Bundle bundle) {
        this.trackRepository = trackRepository;
        this.rideService = rideService;
        this.bundle = bundle;
    }

    public static TrackViewModelFactory create(TrackRepository trackRepository,
                                               RideServiceViewModel rideService,
                                               Bundle bundle) {
        return new TrackViewModelFactory(trackRepository, rideService, bundle);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Whatever class is requested, the result is an AllocationViewModel; the unchecked cast
        // only fails at the caller if another type was asked for.
        return (T) new AllocationViewModel(this.trackRepository, rideService, bundle);
    }
}
