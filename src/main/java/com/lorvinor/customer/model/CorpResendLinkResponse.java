/*
 * Gson maps a reply's request type, status, header, text and reason onto public fields; only
 * request type and status also have getters.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class CorpResendLinkResponse {

    @SerializedName("request_type") public String requestType;
    @SerializedName("status") public String status;
    @SerializedName("header") public String header;
    @SerializedName("text") public String text;
    @SerializedName("reason") public String reason;

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }
}
