/*
 * Carries the status and message returned when a transaction is cancelled.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class CancelTransactionResponse {
    public String status;
    public String message;
}
