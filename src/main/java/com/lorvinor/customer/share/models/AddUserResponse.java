package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to joining a share group: the membership's id and the user's preferred drops, or a
 * code with its message (1001: the e-mail is refused, 1002: its domain is unknown, 1003: a group
 * for the domain has been asked for).
 */
public class AddUserResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("id")
    private String id;

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("preferred_drops")
    private List<Object> preferredDrops;

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getPreferredDrops() {
        return preferredDrops;
    }
}
