/*
 * Carries the data that completes a sign-up: the flow, request id, mobile number, device details
 * and a list of key-value input entries.
 */
package com.lorvinor.olamoneyrest.models.request;

import java.util.List;

public class CompleteSignUpRequest {

    public String flow;

    public String requestId;

    public String mobile;

    public List<InputBody> input;

    public String deviceType;

    public String appVersion;

    /**
     * Takes the input list as its last argument, even though the input field is declared before
     * deviceType.
     */
    public CompleteSignUpRequest(String flow, String requestId, String mobile, String deviceType, String appVersion, List<InputBody> inputBody) {

        this.flow = flow;
        this.requestId = requestId;
        this.mobile = mobile;
        this.deviceType = deviceType;
        this.appVersion = appVersion;
        input = inputBody;
    }


    /**
     * One key-value pair of sign-up input.
     */
    public static class InputBody {

        public String key;

        public String value;

        public InputBody(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }


}
