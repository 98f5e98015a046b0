/*
 * Plain data holder of twenty string fields, each with a getter and setter pair that stores or
 * returns the value unchanged. There is no validation, defaulting or derived value anywhere in the
 * class. Every field starts as null until its setter runs, and nothing enforces an order of calls,
 * so callers must set each field that a later consumer reads before handing the object on.
 */
package com.dortedex.axismerchantsdk.model;

public class UpiIntentTransactionParams {

    /**
     * The fields have package-private access, so other classes in this package can read or write
     * them directly without going through the setters.
     */
    String merchantId;
    String merchantChannelId;
    String merchantCustomerId;
    String customerMobileNumber;
    String customerEmail;
    String currency;
    /**
     * Amount is kept as text; no parsing, rounding or range check happens here, so "10", "10.00"
     * and "" are each stored exactly as given.
     */
    String amount;
    String transactionDescription;
    String payeeName;
    String payeeVpa;
    String udfParameters;
    String mcc;
    /**
     * The checksum is only stored here; nothing in this class computes it or checks it against the
     * other fields.
     */
    String merchantChecksum;
    String upiRequestId;
    String initiationType;
    /**
     * transactionReference and transactionId are separate fields, so setting one leaves the other
     * unchanged.
     */
    String transactionReference;
    String transactionId;
    String refUrl;
    String payerVpa;
    /**
     * Stored as a String rather than a boolean, so "true", "TRUE" and null remain three distinct
     * values.
     */
    String isIntentFlow;

    /**
     * Setters accept null and overwrite any earlier value; getters return the current field as it
     * is.
     */
    public String getUpiRequestId() {
        return upiRequestId;
    }

    public void setUpiRequestId(String upiRequestId) {
        this.upiRequestId = upiRequestId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantChannelId() {
        return merchantChannelId;
    }

    public void setMerchantChannelId(String merchantChannelId) {
        this.merchantChannelId = merchantChannelId;
    }

    public String getMerchantCustomerId() {
        return merchantCustomerId;
    }

    public void setMerchantCustomerId(String merchantCustomerId) {
        this.merchantCustomerId = merchantCustomerId;
    }

    public String getCustomerMobileNumber() {
        return customerMobileNumber;
    }

    public void setCustomerMobileNumber(String customerMobileNumber) {
        this.customerMobileNumber = customerMobileNumber;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getUdfParameters() {
        return udfParameters;
    }

    public void setUdfParameters(String udfParameters) {
        this.udfParameters = udfParameters;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getPayeeVpa() {
        return payeeVpa;
    }

    public void setPayeeVpa(String payeeVpa) {
        this.payeeVpa = payeeVpa;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getPayerVpa() {
        return payerVpa;
    }

    public void setPayerVpa(String payerVpa) {
        this.payerVpa = payerVpa;
    }

    public String getMerchantChecksum() {
        return merchantChecksum;
    }

    public void setMerchantChecksum(String merchantChecksum) {
        this.merchantChecksum = merchantChecksum;
    }

    public String getInitiationType() {
        return initiationType;
    }

    public void setInitiationType(String initiationType) {
        this.initiationType = initiationType;
    }

    public String getIsIntentFlow() {
        return isIntentFlow;
    }

    /**
     * Any string is accepted, including text other than true or false, and it is returned
     * unchanged by getIsIntentFlow.
     */
    public void setIsIntentFlow(String isIntentFlow) {
        this.isIntentFlow = isIntentFlow;
    }
}
