/*
 * Pairs a request id with a mobile number for an IVR status query.
 */
package com.lorvinor.olamoneyrest.models.request;

public class IVRStatusRequest {

    public String requestId;

    public String mobile;

    public IVRStatusRequest(String requestId, String mobile) {
        this.requestId = requestId;
        this.mobile = mobile;
    }

}
