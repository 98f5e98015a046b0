package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The reasons a rider can give for a low driver rating in a category.
 */
public class DriverRatingReasonsResponse {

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
