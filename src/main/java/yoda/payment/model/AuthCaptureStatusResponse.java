/*
 * Extends BasePurchaseStatusResponse with the auth_capture object, which Gson reads into
 * AuthCaptureSuccess.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.payments.models.BasePurchaseStatusResponse;

public class AuthCaptureStatusResponse extends BasePurchaseStatusResponse {

    @SerializedName("auth_capture")
    public AuthCaptureSuccess response;


}
