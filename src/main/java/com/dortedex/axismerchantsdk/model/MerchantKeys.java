/*
 * Collects string constants for use as named keys in place of repeated literals; each constant
 * holds text identical to its own field name, so merchantId holds "merchantId". The class has no
 * methods or instance state, and its fields are reached directly through the class name.
 */
package com.dortedex.axismerchantsdk.model;

public class MerchantKeys {

    /**
     * These fields are static but not final, so any code can reassign one at runtime, and every
     * later reader then sees the new text instead of the literal shown here.
     */
    public static String merchantId = "merchantId";
    public static String merchantChannelId = "merchantChannelId";
    public static String merchantCustomerId = "merchantCustomerId";
    public static String customerMobileNumber= "customerMobileNumber";
    public static String customerEmail = "customerEmail";
    public static String orderId = "orderId";
    public static String currency = "currency";
    public static String amount = "amount";
    public static String transactionDescription = "transactionDescription";
    public static String payeeName = "payeeName";
    public static String payeeVpa = "payeeVpa";
    public static String udfParameters = "udfParameters";
    public static String mcc = "mcc";
    public static String merchantChecksum = "merchantChecksum";
    public static String merchantRequestId = "merchantRequestId";

    /**
     * Like the other fields, this holds only the key text; the value stored under that key lives
     * elsewhere.
     */
    public static String upiRequestId = "upiRequestId";

    public static String bankCode = "bankCode";
    public static String customerVpa = "customerVpa";

    /**
     * Only the key names of these flags are held here; their true or false values are not stored
     * in this class.
     */
    public static String isStrictRegistrationFlow = "isStrictRegistrationFlow";
    public static String isStrictPaymentFlow = "isStrictPaymentFlow";
    public static String isAccountManagementFlow = "isAccountManagementFlow";
    public static String refUrl = "refUrl";
    public static String payerVpa = "payerVpa";
    public static String transactionReference = "transactionReference";
    public static String initiationType = "initiationType";
    public static String checksum = "checksum";
    public static String status = "status";
    public static String errorCode = "errorCode";
    public static String errorDescription = "errorDescription";
    public static String customResponse = "customResponse";

    /**
     * A distinct key from transactionReference; the two names are separate strings and are never
     * treated as the same key.
     */
    public static String transactionId = "transactionId";

    /**
     * Same pattern as above: the field's value spells its own name exactly, with the same case.
     */
    public static String bankAccountUniqueId = "bankAccountUniqueId";
    public static String allowOtherVpa = "allowOtherVpa";

}
