package com.lorvinor.upi.rest.model;

/**
 * POJO to store collect request for checksum.
 */
public class CollectChecksumRequest {

    /**
     * POJO for collect transaction call
     */
    public static class CollectRequest {

        public String amount, merchantId, customerMobileNumber, customerEmail, expiry,
                merchantCustomerId, remarks, transactionTimestamp, gatewayTransactionId, payeeVpa,
                payeeName, payerVpa, checksum, customResponse;

        /**
         * Preset to INR, so callers need not set currency.
         */
        public String currency = "INR";

        /**
         * Preset to COLLECT, the counterpart of the INTENT default in IntentRequest.
         */
        public UPIPaymentType type = UPIPaymentType.COLLECT;
    }

    public CollectRequest upi;

    public Instrument instrument;

}
