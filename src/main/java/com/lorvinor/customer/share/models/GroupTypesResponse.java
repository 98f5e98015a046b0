/*
 * getGroupTypesList never gives null: with no group_types in the answer it returns a new empty
 * list, so callers can loop over it directly.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The share groups a user can join, by group type.
 */
public class GroupTypesResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("group_types")
    private List<GroupType> groupTypesList;

    public String getStatus() {
        return status;
    }

    public List<GroupType> getGroupTypesList() {
        return groupTypesList != null ? groupTypesList : new ArrayList<GroupType>();
    }
}
