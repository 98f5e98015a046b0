/*
 * Wraps a ride response: Gson reads request_type through its annotation and status, tenant and
 * ride under their field names, and the getters return them unchanged.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

public class RideDetailsResponseNew {

    @SerializedName("request_type")
    private String requestType;
    private String status;
    private String tenant;
    private Ride ride;

    public String getRequestType() {
        return requestType;
    }

    public Ride getRide() {
        return ride;
    }

    public String getStatus() {
        return status;
    }

    public String getTenant() {
        return tenant;
    }
}
