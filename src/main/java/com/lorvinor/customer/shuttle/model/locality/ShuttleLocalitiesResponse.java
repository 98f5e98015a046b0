package com.lorvinor.customer.shuttle.model.locality;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

/** The answer of a pickup or drop localities request. */
public class ShuttleLocalitiesResponse extends StatusResponse {

    @SerializedName("response")
    private ShuttleLocalities response;

    public ShuttleLocalities getResponse() {
        return response;
    }
}
