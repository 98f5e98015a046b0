/*
 * Carries an OTP to check against a request id and mobile number, plus app details and whether the
 * OTP was read automatically.
 */
package com.lorvinor.olamoneyrest.models.request;

public class ValidateOTPRequest {

    public String requestId;

    public String mobile;

    public String otp;

    public String appVersion;

    public String deviceType;

    public boolean autoRead;

    /**
     * Takes deviceType before appVersion, the reverse of their declaration order.
     */
    public ValidateOTPRequest(String requestId, String mobile, String otp, String deviceType, String appVersion, boolean autoRead){
        this.requestId = requestId;
        this.mobile = mobile;
        this.otp = otp;
        this.deviceType = deviceType;
        this.appVersion = appVersion;
        this.autoRead = autoRead;
    }
}
