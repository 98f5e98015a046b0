/*
 * Reports an issue with a transaction, with the email and transaction id sent under "email_id" and
 * "txn_id".
 */
package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

public class SubmitTxnIssue {

    @SerializedName("email_id") public String email;

    @SerializedName("txn_id") public String transactionId;

    public String type;

    public String comment;

    /**
     * Takes transactionId before email, the reverse of the field order.
     */
    public SubmitTxnIssue(String transactionId, String email, String comment, String type) {
        this.transactionId = transactionId;
        this.email = email;
        this.comment = comment;
        this.type = type;
    }

}
