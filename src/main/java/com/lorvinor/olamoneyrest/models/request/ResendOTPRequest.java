/*
 * Pairs a request id with a mobile number to ask for a new OTP.
 */
package com.lorvinor.olamoneyrest.models.request;

public class ResendOTPRequest {

    public String requestId;

    public String mobile;

    public ResendOTPRequest(String requestId, String mobile){
        this.requestId = requestId;
        this.mobile = mobile;
    }
}
