/*
 * Immutable pair of an error code and message describing a failed auth attempt.
 */
package com.lorvinor.customer.auth;

/**
 * AuthError
 */

public class AuthError {
    private int errorCode;
    private String errorMsg;

    public AuthError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
    /**
     * Returns the same value as getErrorCode.
     */
    public int getCode() { return errorCode; }


    @Override
    public String toString() {
        // The message is printed as given, so null appears as the text null.
        return String.format("AuthError [ errorCode %s, mErrorMsg = %s ]", errorCode, errorMsg);
    }
}
