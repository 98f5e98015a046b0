package com.syrolin.playsdk.models;

/**
 * The answer to a card action's notify call.
 */
public class ConnectResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
