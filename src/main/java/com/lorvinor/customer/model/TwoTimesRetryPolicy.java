package com.lorvinor.customer.model;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * With the defaults, timeouts go 2500, 7500, 22500 ms. That allows two retries, three attempts in
 * all, before the error is rethrown.
 */
public class TwoTimesRetryPolicy implements RetryPolicy {
    /**
     * The current timeout in milliseconds.
     */
    private int mCurrentTimeoutMs;

    /**
     * The current retry count.
     */
    private int mCurrentRetryCount;

    /**
     * The maximum number of retries.
     */
    private final int mMaxNumRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float mBackoffMultiplier;

    /**
     * The default socket timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 2;

    /**
     * The default backoff multiplier
     */
    public static final float DEFAULT_BACKOFF_MULT = 2f;


    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public TwoTimesRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }


    /**
     * No range checks are made. With maxNumRetries 0, the first retry throws.
     */
    public TwoTimesRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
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
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // The check uses <= after the increment, so exactly mMaxNumRetries retries pass.
        return mCurrentRetryCount <= mMaxNumRetries;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        // The count and timeout grow before the check, so the timeout still grows on the retry
        // that throws.
        mCurrentRetryCount++;
        // Multiplies the timeout by 1 + multiplier, for example 2500 + 2500*2 = 7500. The float
        // result narrows to int and saturates at Integer.MAX_VALUE.
        mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }

    }
}
