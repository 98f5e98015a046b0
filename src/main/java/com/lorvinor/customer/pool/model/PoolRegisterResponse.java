package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to joining a pool group: its status, the membership's id, and a code (1001: the user
 * is in the group already).
 */
public class PoolRegisterResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("id")
    private String id;

    @SerializedName("code")
    private int code;

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }
}
