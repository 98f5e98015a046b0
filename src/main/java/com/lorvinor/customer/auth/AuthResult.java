/*
 * Outcome of an auth step as a success flag and an int result code, which markFailed or
 * markCancelled overwrite.
 */
package com.lorvinor.customer.auth;

/**
 * AuthResult
 */

public class AuthResult {
    private boolean success;
    private int result;

    /**
     * Note the order: the success flag comes first, then the code.
     */
    public AuthResult(boolean success, int result) {
        this.result = result;
        this.success = success;
    }

    public int getResult() {
        return result;
    }

    /**
     * Mark as Failed.
     */
    public void markFailed() {
        // Sets code 3 and clears success together, so the two never disagree after this call.
        result = 3;
        success = false;
    }

    /**
     * mark as Cancelled.
     */
    public void markCancelled() {
        // Sets code 2 and clears success, in the same way as markFailed.
        result = 2;
        success = false;
    }

    @Override
    public String toString() {
        return String.format("mSuccess = %s, mResult = %s", success, result);
    }
}
