package com.lorvinor.customer.retry;

/**
 * The result of a retried request, for the retry screen.
 */
public class RetryResult {

    private final boolean success;
    private final Object response;

    public RetryResult(boolean success, Object response) {
        this.success = success;
        this.response = response;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getResponse() {
        return response;
    }
}
