/*
 * A Retrofit interface that POSTs the given parameter map as the request body to
 * v1/add_on/update_consent and returns a NetworkRequest, which yields an UpdateConsentResponse or
 * HttpsErrorCodes.
 */
package yoda.rearch.category.core;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConsentService {

    @POST("v1/add_on/update_consent")
    NetworkRequest<UpdateConsentResponse, HttpsErrorCodes> postConsent(@Body final Map<String, Object> params);

}
