package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of share group (OPEN: anyone; CLOSED: by official e-mail) with its groups.
 */
public class GroupType {

    @SerializedName("group_type")
    private String groupType;

    @SerializedName("categories")
    private List<GroupCategory> categories;

    public String getGroupType() {
        return groupType;
    }

    public List<GroupCategory> getCategories() {
        return categories != null ? categories : new ArrayList<GroupCategory>();
    }
}
