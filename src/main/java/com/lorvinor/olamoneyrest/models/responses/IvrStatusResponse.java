/*
 * Tracks an IVR check: status, request id, any error, the resulting session, an action URL and a
 * flow name; the constructor sets only the status.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.OlaSession;

public class IvrStatusResponse {
    public String status;
    public String requestId;
    public ErrorResponse error;
    public OlaSession session;
    public String actionUrl;
    public String flow;

    public IvrStatusResponse(String status) {
        this.status = status;
    }
}
