package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The reasons a shuttle ride can be rated low for: the status and the list of reasons.
 */
public class ShuttleReasonsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private ArrayList<String> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getResponse() {
        return response;
    }
}
