/*
 * Holds a password-change reply; only requestType is renamed, and it is read from the JSON key
 * request_type.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordResponse {

    public String status;
    @SerializedName("request_type")
    public String requestType;
    public String text;
    public String reason;
}
