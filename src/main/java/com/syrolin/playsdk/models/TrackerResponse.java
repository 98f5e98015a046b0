package com.syrolin.playsdk.models;

/**
 * The tracker's answer to a batch of events.
 */
public class TrackerResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
