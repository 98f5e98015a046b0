/*
 * Retrofit endpoint declarations for ride availability, pricing and pre-cancelling a retried
 * booking. Each returns a NetworkRequest that the caller enqueues, with HttpsErrorCodes as the
 * error type. The availability and pre-cancel calls carry the user token header, and pricing
 * carries none.
 */
package yoda.rearch.category.cityrides;

import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.allocation.RetryPreCancelResponse;
import yoda.rearch.models.pricing.PricingResponseData;
import com.ixtatix.network.NetworkRequest;

public interface CityRidesApi {

    @POST("/v1/availability/later")
    NetworkRequest<CabAvailabilityResponse, HttpsErrorCodes> getLaterAvailability(@Body Map<String, Object> params, @Header("X-USER-TOKEN") String token);

    /**
     * The three timeouts travel as request headers; CityRidesViewModel sends its single connection
     * timeout string in all three.
     */
    @POST("/v1/availability")
    NetworkRequest<CabAvailabilityResponse, HttpsErrorCodes> getAvailability(@Body Map<String, Object> params, @Header("X-USER-TOKEN") String token,
                                                                             @Header("connection_time_out") String connection_time_out,
                                                                             @Header("read_time_out") String read_time_out,
                                                                             @Header("write_time_out") String write_time_out);

    @POST("/v1/availability/current")
    NetworkRequest<CabAvailabilityResponse, HttpsErrorCodes> getCurrentAvailability(@Body Map<String, Object> params, @Header("X-USER-TOKEN") String token);

    @POST("/v1/pricing")
    NetworkRequest<PricingResponseData, HttpsErrorCodes> getPricing(@Body Map<String, Object> params);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root, unlike the other endpoints.
     */
    @POST("v3/booking/retry/pre_cancel")
    NetworkRequest<RetryPreCancelResponse, HttpsErrorCodes> preCancelBooking(@Body Map<String, String> params, @Header("X-USER-TOKEN") String token);

}
