package com.lorvinor.customer.model;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Since retry always rethrows, the retry count stays 0 and the timeout never grows past its
 * starting value.
 */
public class NoRetryPolicy implements RetryPolicy {

    /**
     * The default socket timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;


    /** The current request timeout in ms. */
    private int mCurrentTimeoutMs;


    /** The current retry count. */
    private int mCurrentRetryCount;


    /**
     * Constructs a new retry policy.
     */
    public NoRetryPolicy() {
        // 30000 ms, that is 30 seconds for the single attempt.
        this(DEFAULT_TIMEOUT_MS);
    }

    public NoRetryPolicy(int initialTimeoutMs) {
        mCurrentTimeoutMs = initialTimeoutMs;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Never retries: rethrows the error of the last attempt.
     * @param error The error of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Rethrowing ends the request at once and hands this error to the caller.
        throw error;
    }
}
