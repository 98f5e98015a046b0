/*
 * Holds the data for a request that adds a card and carries a payment, mapped to JSON keys through
 * Gson SerializedName annotations. The top level joins card details, a Payment and a user id.
 * Payment holds a list of PaymentBreakup entries plus instrument and currency fields. The
 * constructors take their fields in the same order the Parcelable helpers read them.
 */
package com.lorvinor.payments.models.paypal;

import com.lorvinor.payments.models.AddCardRequest;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AddAndUpdateCardRequest {
    /**
     * Gson serializes this field under the key card_details, not under the Java field name.
     */
    @SerializedName("card_details")
    public AddCardRequest addCardRequest;

    @SerializedName("payment")
    public Payment paymentDetails;

    @SerializedName("user_id")
    public String userId;

    public AddAndUpdateCardRequest(AddCardRequest addCardRequest, Payment paymentDetails, String userId) {
        this.addCardRequest = addCardRequest;
        this.paymentDetails = paymentDetails;
        this.userId = userId;
    }

    public AddCardRequest getAddCardRequest() {
        return addCardRequest;
    }

    public void setAddCardRequest(AddCardRequest addCardRequest) {
        this.addCardRequest = addCardRequest;
    }

    public static class Payment {
        @SerializedName("payment_breakup")
        public List<PaymentBreakup> paymentBreakup;
        @SerializedName("instrument")
        public String instrumentId;
        @SerializedName("currency_code")
        public String currencyCode;
        @SerializedName("instrument_type")
        public String instrumentType;

        /**
         * The parameter order must match the order in which the Payment Parcelable helper reads
         * its values.
         */
        public Payment(List<PaymentBreakup> paymentBreakup, String instrumentId, String currencyCode, String instrumentType) {
            this.paymentBreakup = paymentBreakup;
            this.instrumentId = instrumentId;
            this.currencyCode = currencyCode;
            this.instrumentType = instrumentType;
        }
    }

    public static class PaymentBreakup {
        @SerializedName("vertical")
        public String vertical;

        @SerializedName("amount")
        public String amount;

        @SerializedName("currency")
        public String currency;

        @SerializedName("transaction_ref_id")
        public String transactionRefId;

        @SerializedName("transaction_sub_type")
        public String transactionSubType;

        /**
         * The five parameters are assigned in the same order the PaymentBreakup Parcelable helper
         * reads them.
         */
        public PaymentBreakup(String vertical, String amount, String currency,
                              String transactionRefId, String transactionSubType) {
            this.vertical = vertical;
            this.amount = amount;
            this.currency = currency;
            this.transactionRefId = transactionRefId;
            this.transactionSubType = transactionSubType;
        }
    }
}
