package com.lorvinor.customer.model;

/**
 * The answer to a track ride request.
 */
public class TrackRideRequestResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
