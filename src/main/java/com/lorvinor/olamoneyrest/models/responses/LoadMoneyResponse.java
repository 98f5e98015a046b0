/*
 * Maps a load-money reply; amount, id and status come from snake_case keys and all stay strings,
 * while siStatus is not annotated.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class LoadMoneyResponse {

    @SerializedName("transaction_amount")
    public String transactionAmount;
    @SerializedName("transaction_id")
    public String transactionId;
    @SerializedName("transaction_status")
    public String transactioStatus;
    public String siStatus;

}
