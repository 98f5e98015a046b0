/*
 * Gson-mapped limit holding the allowed transaction amount ("txn_limit") and count ("txn_count").
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class PaymentLimit {
    @SerializedName("txn_limit")
    public long transactionAmount;
    @SerializedName("txn_count")
    public int transactionCount;
}
