/*
 * Outcome of a payment to a merchant; the amount is an int, not a decimal.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class P2MTransferResponse {

    public String status;
    public String message;
    public String transactionId;
    public int amount;
}
