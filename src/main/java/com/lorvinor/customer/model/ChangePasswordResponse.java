/*
 * Carries the reply to a password change and implements OrigParamsTrackable, so CacheManager can
 * store it and check it on read. isValid() needs only a non-empty status. isValid(params) accepts
 * every request, so CacheManager.readFromCache returns a kept copy whatever the current params
 * are. setOrigParams and setOrigTimeStamp record the request and the time the answer belongs to,
 * and only the timestamp has a getter here.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.Map;

import yoda.utils.ObjectsUtils;

/**
 * Reply to a password change (v4/user/change_password); a FAILURE carries the reason, e.g. INCORRECT_PASSWORD.
 */
public class ChangePasswordResponse implements Validatable, OrigParamsTrackable {

    String status;
    String reason;
    String header;
    String text;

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
        // The caller's map is kept by reference, not copied.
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
}
