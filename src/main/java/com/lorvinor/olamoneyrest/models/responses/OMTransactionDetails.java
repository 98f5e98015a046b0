/*
 * Plain data holder for one operator transaction. Timestamps stay as strings and the amount is a
 * double, with no parsing here.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class OMTransactionDetails {
    public String operatorTransactionId;
    public String serviceType;
    public String serviceAccountId;
    public String merchantId;
    public int id;
    public String status;
    public String operatorId;
    public String updatedAt;
    public String createdAt;
    public double amount;
    public String uniqueBillId;
}
