/*
 * Records a charge result: timestamp, status, ids, hash, amount, the related transactions, and
 * cashback flags kept as strings rather than booleans.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Transaction;

import java.util.List;

public class ChargeResponse {

    public long timestamp;
    public String status;
    public String transactionId;
    public String hash;
    public String udf;
    public double amount;
    public List<Transaction> transactions;
    public String type;
    public String comments;
    public String merchantBillId;
    public String isCashbackSuccessful;
    public String isCashbackAttempted;
}
