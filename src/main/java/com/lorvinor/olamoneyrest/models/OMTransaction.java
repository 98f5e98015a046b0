/*
 * Plain holder of one transaction's fields: amounts, texts, split and payment break-up pairs, and
 * a nested details object.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.OMTransactionDetails;

public class OMTransaction {
    private int mImageResourceType;
    public String transactionType;
    public String transactionId;
    public String action;
    public String transactionSubType;
    public double amount;
    public long createdAt;
    public String transactionHeader;
    public String transactionMessage;
    public String transactionDescription;
    public String comments;
    public OMTransactionDetails transactionDetails;
    /**
     * Both arrays stay null unless the source data supplies them. Nothing here defaults them to
     * empty.
     */
    public KeyValuePair[] split;
    public KeyValuePair[] paymentBreakUp;
    public String paymentRefNo;
    public String mImagePath;
    public String childTransaction;
    public boolean isBbpsTransaction;

    /**
     * Both getters return the public fields as they are, so callers may get null.
     */
    public OMTransactionDetails getTransactionDetails() {
        return transactionDetails;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
