/*
 * Request body holding one user id, which Gson serializes as user_id.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * POJO for instrument request
 */
public class InstrumentListRequest {

    @SerializedName("user_id")
    public String userId;
}
