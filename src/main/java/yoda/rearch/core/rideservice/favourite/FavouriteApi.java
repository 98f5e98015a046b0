/*
 * Declares the Retrofit endpoints for favourite places. Each returns a NetworkRequest typed with
 * its success body and with HttpsErrorCodes for errors.
 */
package yoda.rearch.core.rideservice.favourite;

import com.lorvinor.customer.model.AddEditFavouriteResponse;
import com.lorvinor.customer.model.FavouriteDeleteResponse;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import yoda.rearch.models.Favourite;

import com.ixtatix.network.NetworkRequest;

/**
 * Api interface for the favourite place network requests.
 */
public interface FavouriteApi {

  /**
   * Deletion uses GET, with its parameters sent as URL query parameters rather than a body.
   */
  @GET("v3/favourites/delete")
  NetworkRequest<FavouriteDeleteResponse, HttpsErrorCodes> deleteFavourite(@QueryMap Map<String, String> queryMap);

  /**
   * The id fills the {favorite_id} path segment, and the Favourite becomes the request body.
   */
  @PUT("v4/favourites/{favorite_id}")
  NetworkRequest<AddEditFavouriteResponse, HttpsErrorCodes> updateFavourite(
    @Path("favorite_id") String demandId, @Body Favourite payload);

  @GET("v3/favourites/get_all_fav")
  NetworkRequest<FavouritesCompact, HttpsErrorCodes> getAllFavourites(@QueryMap Map<String, String> queryMap);

  /**
   * Creation posts the Favourite as the body. Create and update both return
   * AddEditFavouriteResponse.
   */
  @POST("v4/favourites/create")
  NetworkRequest<AddEditFavouriteResponse, HttpsErrorCodes> createFavourite(@Body Favourite payload);
}
