package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

/**
 * A friend in the user's pool group: name, mobile number and the id the group removes them by.
 */
public class PoolGroupMember {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("mobile")
    private String mobileNumber;

    @SerializedName("external_id")
    private String externalId;

    public String getFirstName() {
        return firstName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getExternalId() {
        return externalId;
    }
}
