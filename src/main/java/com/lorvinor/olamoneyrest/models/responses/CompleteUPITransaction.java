/*
 * Gson-mapped reply to a completed UPI payment, holding the order id and a nested block with
 * status, message and transaction id.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response from the server, parsed from json.
 */

public class CompleteUPITransaction {
    @SerializedName("order_id")
    public String orderId;
    public CompleteUpi upi;

    public static class CompleteUpi {
        public String status;
        public String message;
        @SerializedName("transaction_id")
        public String transactionId;
    }
}
