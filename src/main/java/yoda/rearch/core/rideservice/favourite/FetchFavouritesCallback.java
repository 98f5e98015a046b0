/*
 * Receives the reply to the fetch-all-favourites request and sets it as a success or failure
 * Resource on the given repository's favourites LiveData.
 */
package yoda.rearch.core.rideservice.favourite;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.HttpsErrorCodes;

import yoda.rearch.core.arch.Resource;

class FetchFavouritesCallback implements ResponseCallback<FavouritesCompact, HttpsErrorCodes> {

    final FavouriteRepository repository;

    FetchFavouritesCallback(FavouriteRepository favouriteRepository) {
        this.repository = favouriteRepository;
    }

    @Override
    public void onFailure(Throwable t, HttpsErrorCodes errorCodes) {
        // The throwable is not kept: only the error codes travel to observers.
        repository.getFavouritesLiveData().setValue(Resource.failure(errorCodes));
    }

    @Override
    public void onSuccess(FavouritesCompact response) {
        repository.getFavouritesLiveData().setValue(Resource.success(response));
    }
};
