package com.lorvinor.upi.rest.model;

/**
 * class to store response for pending payment response
 */
public class PendingPaymentResponse extends BaseResponse {

    public PaymentResponse response;

    /**
     * POJO for pending payment response
     */
    public static class PaymentResponse {
        /**
         * These are arrays, not lists; absent keys leave them null, so check before iterating.
         */
        public Instrument[] instruments;
        public PaymentListBody upi;
    }

    /**
     * POJO to store pending payment lists
     */
    public static class PaymentListBody {
        public PendingPayment[] pendingTransactions;
    }

    /**
     * POJO to store pending payments
     */
    public static class PendingPayment {

        /**
         * type is plain text here, not a UPIPaymentType.
         */
        public String type, payerVpa, payeeVpa, payeeName, amount, transactionTimestamp, remarks,
                merchantId, merchantCustomerId, expiry, gatewayTransactionId, checksum,
                customResponse, instrumentId;
        /**
         * A primitive, so it reads 0 when the JSON omits it.
         */
        public int itemType;
    }
}
