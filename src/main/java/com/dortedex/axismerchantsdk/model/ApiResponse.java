package com.dortedex.axismerchantsdk.model;

/** The status code and body of an HTTP response; status -1 means the request failed to run. */
public class ApiResponse {
    private int statusCode;
    private byte[] data;

    public ApiResponse() {
    }

    public ApiResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
