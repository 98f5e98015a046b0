/*
 * Builds a FavouriteViewModel backed by a new FavouriteRepository. create ignores the requested
 * class, always returns that type, and casts it unchecked to T.
 */
package yoda.olaone.discovery.rentals;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import yoda.rearch.core.rideservice.favourite.FavouriteRepository;
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel;

final class FavouriteViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FavouriteViewModel(new FavouriteRepository());
    }
}
