/*
 * Plain data holder for the upi block of a checksum response. Every field is a String, including
 * flag-like ones such as isStrictPaymentFlow, so values travel as text.
 */
package com.lorvinor.upi.rest.model;

/**
 * POJO for Dortarix params
 */
public class DortarixParams {

    public String merchantRequestId;
    public String merchantId;
    public String merchantChannelId;
    public String merchantCustomerId;
    public String orderId;
    public String amount;
    public String transactionDescription;
    public String udfParameters;
    public String currency;
    public String customerMobileNumber;
    public String customerEmail;
    public String merchantChecksum;
    public String bankCode;
    public String customerVpa;
    public String isStrictPaymentFlow;
    public String allowOtherVPA;
    public String mcc;
}
