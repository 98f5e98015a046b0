/*
 * Declares the Retrofit endpoints of the SOS backend. Three POST calls send a parameter map as the
 * request body, and two GET calls send it as query parameters. Each call returns a NetworkRequest
 * typed with its success and error bodies.
 */
package yoda.sos;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.SosResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.models.track.DtmfResponse;

public interface SosService {

    @POST("v3/sos/signal")
    NetworkRequest<SosResponse, HttpsErrorCodes> sendSosSignal(@Body Map<String, String> params);

    @POST("v3/sos/inform_police")
    NetworkRequest<SosResponse, HttpsErrorCodes> informPolice(@Body Map<String, String> params);

    /**
     * Typed Void for both body and error, so callers get no response content back.
     */
    @POST("v3/sos/deactivate_sos_signal")
    NetworkRequest<Void, Void> deactivateSosSignal(@Body Map<String, String> params);

    @GET("v3/sos/data")
    NetworkRequest<SosResponse, HttpsErrorCodes> getSosData(@QueryMap Map<String, String> params);

    @GET("v3/sos/get_dtmf_token")
    NetworkRequest<DtmfResponse, HttpsErrorCodes> getDtmfToken(@QueryMap Map<String, Object> params);
}
