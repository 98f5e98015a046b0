package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * An event and data object from the Dortarix SDK, with optional order and transaction ids.
 */
public class DortarixSdkResponse {
    public String event;
    public JSONObject data;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("transaction_id")
    public String transactionId;

    public DortarixSdkResponse(String event, JSONObject data, String transactionId, String orderId) {
        this.event = event;
        this.data = data;
        this.orderId = orderId;
        this.transactionId = transactionId;
    }

    /**
     * orderId and transactionId stay null with this constructor.
     */
    public DortarixSdkResponse(String event, JSONObject data) {
        this.event = event;
        this.data = data;
    }
}
