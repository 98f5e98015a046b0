package com.lorvinor.network;

/**
 * The outcome of one stored request sent by the batcher: its id and whether the server took it.
 */
public class RequestResult {

    private final String requestId;
    private final boolean successful;

    public RequestResult(String requestId, boolean successful) {
        this.requestId = requestId;
        this.successful = successful;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
