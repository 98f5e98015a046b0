/*
 * Holds the request id that starts a login or signup flow.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class InitLoginSignupResponse {
    public String requestId;

    public InitLoginSignupResponse(String requestId) {
        this.requestId = requestId;
    }
}
