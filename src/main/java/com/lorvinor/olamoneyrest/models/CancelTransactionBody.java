/*
 * Request body that names the transaction to cancel.
 */
package com.lorvinor.olamoneyrest.models;

public class CancelTransactionBody {
    public String transactionId;
}
