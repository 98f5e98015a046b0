package com.lorvinor.upi.rest.model;

/**
 * POJO to store params required for intent based payment
 */
public class IntentDortarixParams {

    /**
     * Unlike DortarixParams there is no orderId or bankCode; this flow carries payer and payee VPAs,
     * refUrl and transaction references instead.
     */
    public String merchantRequestId;
    public String merchantId;
    public String merchantChannelId;
    public String merchantCustomerId;
    public String amount;
    public String transactionDescription;
    public String udfParameters;
    public String currency;
    public String customerMobileNumber;
    public String customerEmail;
    public String merchantChecksum;
    public String payerVpa;
    public String payeeVpa;
    public String refUrl;
    public String payeeName;
    public String initiationType;
    public String transactionId;
    public String transactionReference;
    public String mcc;
}
