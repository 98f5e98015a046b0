/*
 * Carries a ready-to-send request as an id, url, method and byte body, plus a compression flag,
 * all fixed in the constructor.
 */
package com.lorvinor.batcher.models;

public class RequestPayload {
    String requestId, method, url;
    byte[] data;
    boolean isCompressed;

    /**
     * Takes url before method, unlike the field order; the body array is stored as given, and
     * getData returns that same array.
     */
    public RequestPayload(String requestId, String url, String method, byte[] data, boolean isCompressed) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.data = data;
        this.isCompressed = isCompressed;
    }

    public byte[] getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCompressed() {
        return isCompressed;
    }
}
