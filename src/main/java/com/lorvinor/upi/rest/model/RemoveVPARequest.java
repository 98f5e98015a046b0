/*
 * Body for removing a VPA: the user id and instrument id, both strings under snake_case keys.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

public class RemoveVPARequest {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("instrument_id")
    public String instrumentId;
}
