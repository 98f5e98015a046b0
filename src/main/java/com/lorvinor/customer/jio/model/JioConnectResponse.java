package com.lorvinor.customer.jio.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to linking the user's Jio Money wallet (and the body of a failed link): its status,
 * with the title and message the screen shows.
 */
public class JioConnectResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("title")
    public String title;
}
