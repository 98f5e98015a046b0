/*
 * Declares the three network endpoints used by this login flow: trigger and reactivate send their
 * parameters as a request body, while the status poll sends them as query parameters. Each returns
 * a NetworkRequest typed with the success body and HttpsErrorCodes for errors.
 */
package yoda.ui.login;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.VerifyOTPResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.ui.login.model.IvrPollResponse;

public interface IvrApi {

    @POST("/v4/user/trigger_ivr")
    NetworkRequest<HttpsErrorCodes, HttpsErrorCodes> triggerIvr(@Body Map<String, String> body);

    /**
     * IvrActivity calls this repeatedly with verification_id and auth_key.
     */
    @GET("/v4/user/get_ivr_status")
    NetworkRequest<IvrPollResponse, HttpsErrorCodes> getIvrStatus(@QueryMap HashMap<String, String> params);

    @POST("/v4/user/reactivate_account")
    NetworkRequest<VerifyOTPResponse, HttpsErrorCodes> reactivateAccount(@Body Map<String, String> body);
}
