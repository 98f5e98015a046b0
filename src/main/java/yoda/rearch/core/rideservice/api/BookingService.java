/*
 * Declares the Retrofit endpoints for creating a booking, polling or cancelling its allocation
 * retry, and updating it. Each method returns a NetworkRequest typed with the success model first
 * and the error model second. Three calls send the user token in the X-USER-TOKEN header, while
 * updateBooking sends only its map body.
 */
package yoda.rearch.core.rideservice.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.allocation.AllocationCancelRequest;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.BookingAllocationModel;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.booking.CreateBookingRequest;

public interface BookingService {
    @POST("v3/booking/create")
    NetworkRequest<BookingAllocationModel, AllocationFailureResponse> createBooking(
            @Body CreateBookingRequest createBookingRequest, @Header("X-USER-TOKEN") String authToken);

    /**
     * Retry parameters travel as query string entries, one per map key, rather than as a body.
     */
    @GET("v4/booking/retry")
    NetworkRequest<RetryModel, HttpsErrorCodes> retryBooking(
            @QueryMap Map<String, String> retryRequest, @Header("X-USER-TOKEN") String authToken);

    @POST("v3/booking/retry/cancel")
    NetworkRequest<RetryCancelResponse, HttpsErrorCodes> cancelBookingRetry(
            @Body AllocationCancelRequest cancelRequest, @Header("X-USER-TOKEN") String authToken);

    @POST("v4/booking/update")
    NetworkRequest<BasicResponse, HttpsErrorCodes> updateBooking(@Body Map<String, Object> updateRequest);
}
