package com.lorvinor.customer.smartwifi.ui.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.StatusResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Wi-Fi password of the in-cab Wi-Fi: updating it (the encrypted password and the user id as
 * the POST body), answered with its status and the text to show.
 */
public interface WifiPasswordApi {

    @POST("/v4/user/update_wifi_password")
    NetworkRequest<StatusResponse, HttpsErrorCodes> updatePassword(@Body Map<String, String> body);
}
