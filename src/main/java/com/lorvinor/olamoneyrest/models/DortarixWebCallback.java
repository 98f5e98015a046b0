/*
 * Carries an order id and a transaction id, which Gson maps to order_id and transaction_id. The
 * empty constructor leaves both null.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class DortarixWebCallback {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("transaction_id")
    public String transactionId;

    public DortarixWebCallback() {}

    /**
     * Takes the transaction id first and the order id second.
     */
    public DortarixWebCallback(String transactionId, String orderId) {
        this.orderId = orderId;
        this.transactionId = transactionId;
    }
}
