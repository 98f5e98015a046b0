package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.Map;

import yoda.utils.ObjectsUtils;

/**
 * Reply to the request for the OTP over a phone call (v3/user/call_user). On SUCCESS it carries
 * the id of the verification the call belongs to; on FAILURE, the reason.
 */
public class UserCallBackResponse implements Validatable, OrigParamsTrackable {

    String status;
    String reason;
    String header;
    String text;

    @SerializedName("verification_id")
    String verificationId;

    @SerializedName("request_type")
    String requestType;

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

    public String getVerificationId() {
        return verificationId;
    }

    public String getRequestType() {
        return requestType;
    }
}
