package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The result of a Select membership payment: its status and the membership the profile keeps.
 */
public class MembershipResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("response")
    public SelectData response;
}
