package com.lorvinor.upi.core;

/**
 * The payer-side UPI transactions the screens start and hear the end of: paying an intent, approving a collect
 * request, showing the pending collects.
 */
public class TransactionHandler {

    public enum Action {
        INTENT_TRANSACTION_INITIATE,
        COLLECT_TRANSACTION_INITIATE,
        SHOW_PENDING_TRANSACTIONS
    }

    /**
     * Told how a transaction ended; the object is the result (an Intent for the caller, or an error text).
     */
    public interface Callback {
        void onSuccess(Action action, Object result);

        void onFailure(Action action, Object result);

        void onCancel(Action action, Object result);
    }
}
