/*
 * Declares the user profile, password, feedback, consent, credential and referral endpoints with
 * Retrofit annotations, each returning a NetworkRequest typed with its response model and with
 * HttpsErrorCodes for errors. GET calls send their map entries as query parameters and POST calls
 * send theirs as the request body. Two calls also carry an X-DEVICE-ID header supplied by the
 * caller.
 */
package yoda.rearch.core.profile;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileDetailsResponse;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.ProfileUpdateResponse;
import yoda.rearch.models.Referral2WRequest;
import yoda.rearch.models.Referral2WResponse;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.LiveLocationResponse;

public interface ProfileApi {

    @GET("v3/user/getProfile")
    NetworkRequest<ProfileDetailsResponse, HttpsErrorCodes> getProfile(@QueryMap Map<String, String> params);

    /**
     * updateProfile is sent as a GET, so its values travel in the query string.
     */
    @GET("v3/user/updateProfile")
    NetworkRequest<ProfileUpdateResponse, HttpsErrorCodes> updateProfile(@QueryMap Map<String, String> params);

    @POST("v4/user/set_password")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> setPassword(@Body Map<String, String> params);

    @GET("v4/user/get_email_verification_link?")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> getEmailVerificationLink(@QueryMap Map<String, String> params);

    @POST("v4/user/change_password")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> changePassword(@Body Map<String, String> params);

    @POST("v4/user/update_feedback")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> updateFeedback(@Body Map<String, String> params);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL; the same applies to verifyPassword.
     */
    @POST("/v4/user/update_multi_factor_authentication")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> updateMultiFactorAuth(@Body Map<String, String> params);

    @POST("v4/user/resetPassword")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> resetPassword(@Body Map<String, String> params);

    @POST("/v4/user/verify_password")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> verifyPassword(@Body Map<String, String> params);

    @GET("v4/user/get_consents_metadata")
    NetworkRequest<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes> getConsentsMetadata(@QueryMap Map<String, String> params);

    /**
     * Object values let this body carry entries that are not strings.
     */
    @POST("v4/user/update_consents")
    NetworkRequest<BasicResponse2, HttpsErrorCodes> updateConsents(@Body Map<String, Object> params);

    /**
     * Query values are Objects here, and the device id is sent as a header rather than as a
     * parameter.
     */
    @GET("v4/user/get_credentials")
    NetworkRequest<LiveLocationResponse, HttpsErrorCodes> getCredentials(@QueryMap Map<String, Object> params, @Header("X-DEVICE-ID") String requestId);

    @POST("v4/user/update_referral_mapping")
    NetworkRequest<Referral2WResponse, HttpsErrorCodes> updateReferralMapping(@Body Referral2WRequest body, @Header("X-DEVICE-ID") String requestId);
}
