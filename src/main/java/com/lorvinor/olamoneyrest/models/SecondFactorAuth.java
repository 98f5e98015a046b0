/*
 * Gson model pairing a request_id with a type string.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SecondFactorAuth {

    @SerializedName("request_id")
    public String requestId;

    public String type;
}
