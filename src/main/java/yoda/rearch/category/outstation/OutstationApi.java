/*
 * Declares the Retrofit endpoints for outstation trips: availability, add-on consent, popular
 * places, pre-booking, drop time slots, booking creation and the retry flow. Each method returns a
 * NetworkRequest typed by its success model and its error model. Paths are relative, so they
 * resolve against the base URL of the Retrofit instance that creates the service, which
 * BaseCategoryRepositoryFactory obtains through BookingRepository.createService.
 */
package yoda.rearch.category.outstation;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;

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
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.OutstationDiscoveryModel;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;

public interface OutstationApi {

    /**
     * Map entries become the request body through the converter configured on the Retrofit
     * instance, and the token goes in the X-USER-TOKEN header.
     */
    @POST("v1/availability/outstation")
    NetworkRequest<OutstationCategoryModel, HttpsErrorCodes> checkOutstationAvailability(@Body Map<String, Object> request,
                                                                                   @Header("X-USER-TOKEN") String token);

    /**
     * Unlike the other endpoints, this one sends no X-USER-TOKEN header; only the map body goes
     * with the request.
     */
    @POST("v1/add_on/update_consent")
    NetworkRequest<UpdateConsentResponse, HttpsErrorCodes> updateAddOnConsent(@Body Map<String, Object> request);

    @POST("v4/ola_outstation/popular_places")
    NetworkRequest<OutstationDiscoveryModel, HttpsErrorCodes> fetchPopularPlaces(@Body Map<String, Object> request,
                                                                                 @Header("X-USER-TOKEN") String token);

    /**
     * This is the only method here whose error type is AllocationFailureResponse rather than
     * HttpsErrorCodes, so callers parse its failures differently.
     */
    @POST("v3/booking/create")
    NetworkRequest<BookingAllocationModel, AllocationFailureResponse> createBooking(@Body CreateBookingRequest request,
                                                                                 @Header("X-USER-TOKEN") String token);

    @POST("v4/ola_outstation/pre_book")
    NetworkRequest<OutstationPreBookingModel, HttpsErrorCodes> preBook(@Body Map<String, Object> request,
                                                                       @Header("X-USER-TOKEN") String token);

    /**
     * As a GET, it sends the map's entries as query parameters rather than as a body.
     * fetchRetryBooking does the same with string values.
     */
    @GET("v4/ola_outstation/drop_time_slots")
    NetworkRequest<CalendarTimingModel, HttpsErrorCodes> fetchDropTimeSlots(@QueryMap Map<String, Object> request,
                                                                            @Header("X-USER-TOKEN") String token);

    @POST("v3/booking/retry/cancel")
    NetworkRequest<RetryCancelResponse, HttpsErrorCodes> cancelRetryBooking(@Body AllocationCancelRequest request,
                                                                          @Header("X-USER-TOKEN") String token);

    @GET("v4/booking/retry")
    NetworkRequest<RetryModel, HttpsErrorCodes> fetchRetryBooking(@QueryMap Map<String, String> param,
                                                                         @Header("X-USER-TOKEN") String token);

}
