package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's Select membership as the server has it now: its status and the membership data the
 * profile keeps.
 */
public class SelectMembershipResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("ola_select")
    public SelectData olaSelect;
}
