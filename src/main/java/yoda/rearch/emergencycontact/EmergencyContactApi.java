/*
 * Retrofit declarations for one endpoint path, /v3/sos/ecs, using PUT to update, GET to list and
 * DELETE to remove a contact. Each call carries a caller-supplied X-USER-TOKEN header and returns
 * a NetworkRequest that the repository enqueues.
 */
package yoda.rearch.emergencycontact;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.emergencycontact.EcUpdateRequest;
import yoda.rearch.models.emergencycontact.EmergencyContactsResponse;

public interface EmergencyContactApi {

    @PUT("/v3/sos/ecs")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> updateEc(@Body EcUpdateRequest request, @Header("X-USER-TOKEN") String token);

    @GET("/v3/sos/ecs")
    NetworkRequest<EmergencyContactsResponse, HttpsErrorCodes> getEcs(@QueryMap Map<String, Object> params, @Header("X-USER-TOKEN") String token);

    /**
     * The delete sends the contact and user id as request headers rather than a body, so the
     * repository URL-encodes them first.
     */
    @DELETE("/v3/sos/ecs")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> deleteEc(@Header("name") String ecName, @Header("phone") String ecPhone, @Header("uid") String userId, @Header("X-USER-TOKEN") String token);
}
