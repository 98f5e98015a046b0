/*
 * Retrofit endpoint declarations for booking actions. Each returns a NetworkRequest parameterized
 * by a response model and HttpsErrorCodes.
 */
package com.lorvinor.customer;

import com.lorvinor.customer.model.BaseResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.ixtatix.network.NetworkRequest;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface BookingService {
    /**
     * The map is sent as the request body and the token in the X-USER-TOKEN header. The leading
     * slash makes Retrofit resolve the path from the host root.
     */
    @POST("/v4/booking/pre_cancel")
    NetworkRequest<PreCancelResponse, HttpsErrorCodes> preCancelBooking(@Body Map<String, String> postParameters,
                                                                        @Header("X-USER-TOKEN") String token);

    /**
     * The map entries go into the query string, and the path is appended to the base URL's path.
     */
    @GET("v3/booking/reallot")
    NetworkRequest<BaseResponse, HttpsErrorCodes> reallotBooking (@QueryMap Map<String, String> body);

}
