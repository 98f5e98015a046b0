/*
 * Adds a transaction id and type to the base response, both fixed at construction since no setters
 * exist.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class TransactionOlaResponse extends OlaResponse {

    long transactionId;
    String transactionType;

    /**
     * Hands the first four arguments to the parent constructor unchanged.
     */
    public TransactionOlaResponse(int statusCode, String message, int status, Object data, long transactionId, String transactionType) {
        super(statusCode, message, status, data);
        this.transactionId = transactionId;
        this.transactionType = transactionType;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }
}
