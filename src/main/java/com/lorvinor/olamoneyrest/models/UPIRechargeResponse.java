/*
 * Gson-mapped result of starting a UPI recharge: transaction and order ids, whether a collect
 * request was sent or already existed, its status, and the poll duration and interval.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class UPIRechargeResponse {

    @SerializedName("transaction_id")
    public String transactionId;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("collect_request_sent")
    public boolean collectRequestSent;

    @SerializedName("collect_request_status")
    public String collectRequestStatus;

    /**
     * These three fields have no SerializedName, so Gson matches them by their Java names.
     */
    public long pollDuration;
    public long pollInterval;
    public String instrumentId;

    @SerializedName("existing_collect_request")
    public boolean existingCollectRequest;
}
