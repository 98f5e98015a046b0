/*
 * Declares one Retrofit GET for discovery data: map entries become query parameters, the token
 * goes in X-USER-TOKEN, and the leading slash resolves the path from the host root.
 */
package yoda.rearch.core.rideservice.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

import yoda.rearch.models.DiscoveryResponseData;

public interface DiscoveryService {
    @GET("/v1/discovery")
    NetworkRequest<DiscoveryResponseData, HttpsErrorCodes> discover(@QueryMap Map<String, String> discoveryRequest,
            @Header("X-USER-TOKEN") String authToken);
}
