// Stand-in for BranchError of the Branch attribution SDK: why a Branch call failed.
package io.branch.referral;

import androidx.annotation.NonNull;

public class BranchError {

    public static final int ERR_BRANCH_INIT_FAILED = -104;
    public static final int ERR_BRANCH_NO_CONNECTIVITY = -113;

    private final String message;
    private final int errorCode;

    /**
     * The message and code are kept exactly as passed; the Branch SDK adds a text to the message
     * for the status code.
     */
    public BranchError(@NonNull String failMsg, int statusCode) {
        this.message = failMsg;
        this.errorCode = statusCode;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    @Override
    public String toString() {
        return message;
    }
}
