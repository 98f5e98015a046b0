package com.lorvinor.upi.rest;

import com.lorvinor.upi.core.TransactionHandler;

/**
 * Holds, for the UPI screens, the callback of the transaction in progress; the result screen reports to it and then
 * releases it.
 */
public class RestManager {

    private static RestManager instance;
    private TransactionHandler.Callback callback;

    public static synchronized RestManager getInstance() {
        if (instance == null) {
            instance = new RestManager();
        }
        return instance;
    }

    public TransactionHandler.Callback getCallback() {
        return callback;
    }

    public void setCallback(TransactionHandler.Callback callback) {
        this.callback = callback;
    }

    /** Drops the transaction's callback, and this holder with it. */
    public void release() {
        callback = null;
        synchronized (RestManager.class) {
            instance = null;
        }
    }
}
