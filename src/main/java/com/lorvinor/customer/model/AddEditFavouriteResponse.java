/*
 * Holds the server's reply to adding or editing a favourite, filled in by Gson from JSON fields of
 * the same names, with request_type mapped to requestType. It exposes each field through a
 * read-only getter, and no setters.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class AddEditFavouriteResponse {
    private String status;
    private String header;
    private String reason;
    private String text;
    private String name;
    @SerializedName("request_type")
    private String requestType;

    public String getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
