/*
 * Holds one batched request: its url, method, body text and four flags, all set in the constructor
 * and read through getters. The fields are package-private, so other classes in this package can
 * also reach them directly.
 */
package com.lorvinor.batcher.models;

import com.lorvinor.batcher.Batcher;

public class BatchRequest {
    String url, method, data;
    boolean isImmediate, isMedium, isCompressed, isOmEvent;
    /**
     * Status is not a constructor argument, so every new instance starts with the integer code of
     * Batcher.RequestStatus.NEW; this class has no setter for it.
     */
    int status = Batcher.RequestStatus.NEW.getStatus();

    /**
     * The four booleans are positional, so swapping two flags at a call site still compiles.
     */
    public BatchRequest(String url, String method, String data, boolean isImmediate, boolean isMedium, boolean isCompressed, boolean isOmEvent) {
        this.url = url;
        this.method = method;
        this.data = data;
        this.isImmediate = isImmediate;
        this.isMedium = isMedium;
        this.isCompressed = isCompressed;
        this.isOmEvent = isOmEvent;
    }

    public String getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public boolean isImmediate() {
        return isImmediate;
    }

    public boolean isMedium() {
        return isMedium;
    }

    public boolean isOmEvent() {
        return isOmEvent;
    }
}
