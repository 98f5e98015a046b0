// Stand-in for AmazonPayError of the Amazon Pay SDK: an error handed back to the merchant app, with its type and message.
package com.amazon.android.apay.commonlibrary.interfaces.model;

public class AmazonPayError extends Exception {
    private final String errorType;
    private final String errorMessage;

    public AmazonPayError(String errorType, String errorMessage) {
        super(errorType + ": " + errorMessage);
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
