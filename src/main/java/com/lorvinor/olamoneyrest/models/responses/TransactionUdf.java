/*
 * Maps the JSON keys txn_reason, ref_type and ref_id onto readable public fields through Gson
 * annotations.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class TransactionUdf {

    @SerializedName("txn_reason")
    public String transactionReason;

    @SerializedName("ref_type")
    public String referenceType;

    @SerializedName("ref_id")
    public String referenceId;
}
