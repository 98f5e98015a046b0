/*
 * Declares two Retrofit POST endpoints for add-ons. Each sends a free-form map as the request body
 * and returns a NetworkRequest, which the caller enqueues to get either a typed response or
 * HttpsErrorCodes.
 */
package com.lorvinor.customer.insurance.http;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AddOnApi {

    @POST("v1/add_on/update_consent")
    NetworkRequest<UpdateConsentResponse, HttpsErrorCodes> updateConsent(@Body Map<String, Object> requestData);

    @POST("v1/add_on/send_email")
    NetworkRequest<BasicResponse, HttpsErrorCodes> sendEmail(@Body Map<String, Object> requestData);

}
