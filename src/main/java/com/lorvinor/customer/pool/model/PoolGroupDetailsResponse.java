/*
 * Gson fills the status and the group_details array from the response, and the getters hand them
 * out unchanged.
 */
package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's pool group: the friends in it.
 */
public class PoolGroupDetailsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("group_details")
    private List<PoolGroupMember> groupDetailsList;

    public String getStatus() {
        return status;
    }

    public List<PoolGroupMember> getGroupDetailsList() {
        return groupDetailsList;
    }
}
