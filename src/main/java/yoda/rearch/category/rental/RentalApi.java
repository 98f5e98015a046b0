/*
 * Declares the Retrofit endpoints for rental availability and booking. Each call is wrapped in a
 * NetworkRequest typed by its success body and its error body. Every call takes the user token as
 * the X-USER-TOKEN header, so callers must supply it on each request instead of through shared
 * state.
 */
package yoda.rearch.category.rental;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.allocation.AllocationCancelRequest;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.BookingAllocationModel;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.rentals.RentalsResponse;

public interface RentalApi {

    /**
     * A leading slash makes Retrofit resolve this path against the host root and drop any path
     * segment of the base URL. The v3 and v4 paths have no leading slash, so they resolve relative
     * to the base URL.
     */
    @POST("/v1/availability/current")
    NetworkRequest<CabAvailabilityResponse, RentalsErrorCodes> fetchCurrentAvailability(@Body Map<String, Object> requestBody, @Header("X-USER-TOKEN") String userToken);

    @POST("v3/booking/create")
    NetworkRequest<BookingAllocationModel, AllocationFailureResponse> createBooking(@Body CreateBookingRequest requestBody, @Header("X-USER-TOKEN") String userToken);

    @POST("v3/booking/retry/cancel")
    NetworkRequest<RetryCancelResponse, HttpsErrorCodes> cancelBookingRetry(@Body AllocationCancelRequest request, @Header("X-USER-TOKEN") String userToken);

    /**
     * Each map entry becomes one query parameter, since this GET carries no body.
     */
    @GET("v4/booking/retry")
    NetworkRequest<RetryModel, HttpsErrorCodes> getBookingRetry(@QueryMap Map<String, String> request, @Header("X-USER-TOKEN") String userToken);

    @POST("/v1/availability/rental")
    NetworkRequest<RentalsResponse, RentalsErrorCodes> fetchRentalAvailability(@Body Map<String, Object> requestBody, @Header("X-USER-TOKEN") String userToken);

}
