package com.lorvinor.olamoneyrest.models.responses

/**
 * Enum to define the transaction state of a particular debit request
 */
enum class TransactionState {
    /**
     * Amount debiting is in progress for the request
     */
    INITIATED,
    /**
     * Amount is successfully debited for this request
     */
    SUCCESSFUL,
    /**
     * The request failed to debit the amount
     */
    FAILED,
    /**
     * The process of debiting the amount was cancelled
     */
    CANCELLED;
}
