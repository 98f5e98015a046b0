/*
 * Holds the common fields of a server reply: request type, status, header, reason, text and
 * message.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("request_type") public String requestType;

    public String header;

    public String reason;

    public String text;

    @SerializedName("status") public String status;

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key named httpStatusCode. Otherwise
     * it stays at 0.
     */
    public int httpStatusCode;

    public String message;

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public String getText(){
        return text;
    }

}
