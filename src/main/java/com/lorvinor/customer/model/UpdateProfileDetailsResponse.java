package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.Map;

import yoda.utils.ObjectsUtils;

/**
 * Reply to a profile update (v3/user/updateProfile); a changed phone number comes back with the id of the verification to complete.
 */
public class UpdateProfileDetailsResponse implements Validatable, OrigParamsTrackable {

    String status;
    String reason;
    String header;
    String text;

    @SerializedName("request_type")
    String requestType;

    @SerializedName("verification_id")
    String verificationId;

    Map<String, String> origRequestParams;
    long origTimeStamp;

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    /** Any request params are accepted. */
    @Override
    public boolean isValid(Map<String, String> current_request_params) {
        return true;
    }

    @Override
    public void setOrigParams(Map<String, String> current_request_params) {
        origRequestParams = current_request_params;
    }

    @Override
    public void setOrigTimeStamp(long val) {
        origTimeStamp = val;
    }

    public long getOrigTimeStamp() {
        return origTimeStamp;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getVerificationId() {
        return verificationId;
    }

    /** True when the change is to be confirmed on the verification screen: a verification id came back. */
    public boolean isVerificationFlow() {
        return ObjectsUtils.isNotEmpty(verificationId);
    }
}
