/*
 * Declares the two Retrofit POST calls used by the profile screens; each sends its map as the
 * request body and returns a NetworkRequest typed with HttpsErrorCodes for both the success and
 * the error payload.
 */
package yoda.ui.profile;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountApi {

    @POST("/v4/user/update_multi_factor_authentication")
    NetworkRequest<HttpsErrorCodes, HttpsErrorCodes> updateMultiFactorAuth(@Body Map<String, String> body);

    @POST("/v4/user/verify_password")
    NetworkRequest<HttpsErrorCodes, HttpsErrorCodes> verifyPassword(@Body Map<String, String> body);
}
