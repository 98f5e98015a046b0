/*
 * Declares the Retrofit endpoints for referral and voucher calls. Each method returns a
 * NetworkRequest typed with the success body and HttpsErrorCodes as the error type.
 */
package yoda.ui.referral;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.ui.referral.model.ApplyReferralCodeTemplateModel;
import yoda.ui.referral.model.StatusResponse;

public interface ReferralApi {

    /**
     * Query parameters come from the map as key-value pairs.
     */
    @GET("v4/coupon/user_vouchers")
    NetworkRequest<ApplyReferralCodeTemplateModel, HttpsErrorCodes> getUserVouchers(@QueryMap Map<String, String> queryMap);

    /**
     * The map is serialized as the JSON request body.
     */
    @POST("v4/user/apply_referral_code")
    NetworkRequest<GenericResponse, HttpsErrorCodes> applyReferralCode(
            @Body Map<String, String> body);


    /**
     * Sends the referral parameters as the body, with the device id in an X-DEVICE-ID header.
     */
    @POST("v4/user/send_referrals")
    NetworkRequest<GenericResponse, HttpsErrorCodes> sendReferrals(
            @Body ReferralViewModel.SendReferralParams params,
            @Header("X-DEVICE-ID") String deviceId);


    /**
     * A free-form parameter map is the body here, and the reply is parsed as a StatusResponse.
     */
    @POST("v4/user/referral_contacts")
    NetworkRequest<StatusResponse, HttpsErrorCodes> getReferralContacts(
            @Body Map<String, Object> params,
            @Header("X-DEVICE-ID") String deviceId);
}
