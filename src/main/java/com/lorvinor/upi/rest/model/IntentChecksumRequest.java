package com.lorvinor.upi.rest.model;

/**
 * Class to store params required for generating checksum
 */
public class IntentChecksumRequest {

    /**
     * POJO for intent request
     */
    public static class IntentRequest {

        /**
         * udfParameters starts as an empty JSON object and mcc is preset too, so neither is null
         * unless reassigned.
         */
        public String amount, customerMobileNumber, customerEmail,
                payeeName, payeeVpa, transactionId, transactionReference, refUrl,
                transactionDescription, udfParameters = "{}", mcc = "";

        public String currency = "INR";
        public UPIPaymentType type = UPIPaymentType.INTENT;
    }

    public IntentRequest upi;

    public Instrument instrument;

}
