/*
 * Holds one capture request as Gson parses it from the JSON array in the camera screen's "data"
 * extra, with SerializedName mapping the JSON keys to these fields. Each request carries tracking
 * identifiers, URLs with their attribute maps, optional other-flow headers and one attributes
 * entry per picture.
 */
package com.lorvinor.olamoneyrest.kyc;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CaptureRequest {

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("context")
    public String kycContext;

    @SerializedName("type")
    public String typeForEvent;

    @SerializedName("picture_type")
    public String requestType;

    public String source;

    @SerializedName("upload_url")
    public String endPoint;

    @SerializedName("success_url")
    public String successUrl;

    @SerializedName("success_attr")
    public HashMap<String, String> successAttributes;

    @SerializedName("failure_url")
    public String failureUrl;

    @SerializedName("failure_attr")
    public HashMap<String, String> failureAttributes;

    @SerializedName("other_flow_attr")
    public OtherFlowAttr otherFlowAttr;

    public static class OtherFlowAttr {
        @SerializedName("headers")
        public HashMap<String, String> headers;
    }

    /**
     * One entry per picture; the units digit of the step extra indexes this array.
     */
    @SerializedName("pics")
    public ImageCaptureAttributes[] imageCaptureAttributes;
}
