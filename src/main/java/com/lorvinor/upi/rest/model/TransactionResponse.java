/*
 * Gson target for a transaction reply: a status, a request type and a body under "response". The
 * body holds the transaction id, flags for whether a collect request was sent, ignored or hit its
 * limit, the collect request status, and a header and message for display.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

public class TransactionResponse {

    public String status;

    @SerializedName("response")
    public Transaction transaction;

    @SerializedName("request_type")
    String requestType;

    public class Transaction {
        @SerializedName("transaction_id")
        public String transactionId;
        @SerializedName("collect_request_sent")
        public boolean collectRequestSent;
        @SerializedName("request_ignored")
        public boolean ignored;
        @SerializedName("collect_request_status")
        public String collectRequestStatus;
        @SerializedName("max_limit_reached_for_collect_request")
        public boolean maxLimitReached;
        @SerializedName("display_header")
        public String displayHeader;
        @SerializedName("display_message")
        public String displayMessage;
    }

}
