/*
 * Wraps the favourites API calls and publishes each outcome as a Resource on a LiveData that view
 * models can observe. The API service comes from the BookingRepository singleton. Each request is
 * enqueued asynchronously under a tag, and its callback sets success or failure on the matching
 * LiveData. Add and update share one LiveData, delete has its own, and fetching goes through
 * FetchFavouritesCallback into the favourites LiveData.
 */
package yoda.rearch.core.rideservice.favourite;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.AddEditFavouriteResponse;
import com.lorvinor.customer.model.FavouriteDeleteResponse;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import yoda.auth.AuthValidityFilterService;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.Favourite;

public class FavouriteRepository {
    /**
     * The three LiveData fields are created lazily by their getters. Callbacks always go through
     * those getters, so they never meet a null field.
     */
    private MutableLiveData<Resource<AddEditFavouriteResponse, HttpsErrorCodes>> addEditLiveData;
    private MutableLiveData<Resource<FavouritesCompact, HttpsErrorCodes>> favouritesLiveData;
    private MutableLiveData<Resource<FavouriteDeleteResponse, HttpsErrorCodes>> deleteLiveData;
    private FavouriteApi api;

    public FavouriteRepository() {
        api = BookingRepository.getInstance().createService(FavouriteApi.class);
    }

    public void addOrEditFavourite(Favourite favourite){
            api.createFavourite(favourite).enqueue("FAVAddEdit", new ResponseCallback<AddEditFavouriteResponse, HttpsErrorCodes>() {
                @Override
                public void onFailure(Throwable e, HttpsErrorCodes t) {
                    getAddEditLiveData().setValue(Resource.failure(t));
                }

                @Override
                public void onSuccess(AddEditFavouriteResponse response) {
                    getAddEditLiveData().setValue(Resource.success(response));
                }
            });
    }

    public void updateFavourite(Favourite favourite){
        String id = String.valueOf(favourite.getId());
        // The id is sent as a string alongside the body. The result shares the add/edit LiveData,
        // so observers cannot tell an update from an add.
        api.updateFavourite(id, favourite).enqueue("UpdateFavourite", new ResponseCallback<AddEditFavouriteResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable e, HttpsErrorCodes t) {
                getAddEditLiveData().setValue(Resource.failure(t));
            }

            @Override
            public void onSuccess(AddEditFavouriteResponse response) {
                getAddEditLiveData().setValue(Resource.success(response));
            }
        });
    }

    public void deleteFavourite(String userId, int id) {
        // The delete request sends the user id and the favourite id as string parameters.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("fav_id", String.valueOf(id));
        api.deleteFavourite(params).enqueue("DeleteFavourite", new ResponseCallback<FavouriteDeleteResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable e, HttpsErrorCodes t) {
                getDeleteLiveData().setValue(Resource.failure(t));
            }

            @Override
            public void onSuccess(FavouriteDeleteResponse response) {
                getDeleteLiveData().setValue(Resource.success(response));
            }
        });
    }

    public void fetchAllFavourites(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The request is not sent at once. It is handed to the auth service, keyed by the endpoint
        // path, to run when authentication refreshes. The params map is built once and captured by
        // the deferred call.
        AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("v3/favourites/get_all_fav", () -> {
            return fetchFavourites(params);
        });
    }

    /**
     * Returns Unit.INSTANCE because the deferred block passed to the Kotlin auth service must
     * produce a Kotlin Unit.
     */
    private Unit fetchFavourites(Map<String, String> params){
        api.getAllFavourites(params).enqueue("FetchFavourites", new FetchFavouritesCallback(FavouriteRepository.this));
        return Unit.INSTANCE;
    }

    public MutableLiveData<Resource<AddEditFavouriteResponse, HttpsErrorCodes>> getAddEditLiveData() {
        if(addEditLiveData == null) {
            addEditLiveData = new MutableLiveData<>();
        }
        return addEditLiveData;
    }

    public MutableLiveData<Resource<FavouritesCompact, HttpsErrorCodes>> getFavouritesLiveData() {
        if(favouritesLiveData == null) {
            favouritesLiveData = new MutableLiveData<>();
        }
        return favouritesLiveData;
    }

    public MutableLiveData<Resource<FavouriteDeleteResponse, HttpsErrorCodes>> getDeleteLiveData() {
        if(deleteLiveData == null) {
            deleteLiveData = new MutableLiveData<>();
        }
        return deleteLiveData;
    }
}
