package com.lorvinor.customer;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ReallotResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of a booked ride that the billing screen calls; callers build each body as a
 * map.
 */
public interface RideApi {

    /**
     * Asks for another driver on the booking ("booking_id", "user_id", "source", "reason").
     */
    @POST("v3/booking/reallot")
    NetworkRequest<ReallotResponse, HttpsErrorCodes> reallot(@Body Map<String, String> params);
}
