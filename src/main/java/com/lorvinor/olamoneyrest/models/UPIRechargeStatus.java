/*
 * Gson-mapped payment status and transaction id, read from the payment_status and txn_id keys.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class UPIRechargeStatus {
    @SerializedName("payment_status")
    public String paymentStatus;

    @SerializedName("txn_id")
    public String transactionId;
}
