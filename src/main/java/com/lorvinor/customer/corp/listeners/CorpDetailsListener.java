package com.lorvinor.customer.corp.listeners;

/**
 * Told of the corporate ride reason, comment and expense code the user entered.
 */
public interface CorpDetailsListener {
    void onCorpReasonsUpdated(String corpReason, String corpComment, String corpExpenseCode);
}
