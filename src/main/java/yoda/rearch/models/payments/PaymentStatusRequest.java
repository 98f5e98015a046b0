/*
 * Mutable holder whose public fields are set one by one after the empty constructor and written
 * under their snake_case keys.
 */
package yoda.rearch.models.payments;

import com.google.gson.annotations.SerializedName;

/**
 * Model class holding request parameters for payment status API.
 */

public class PaymentStatusRequest {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("instrument_type")
    public String instrumentType;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("transaction_id")
    public String transactionId;
    @SerializedName("mode")
    public String mode;
    /**
     * Coordinates are strings, so no numeric formatting is applied here.
     */
    @SerializedName("user_lat")
    public String userLat;
    @SerializedName("user_lng")
    public String userLng;
    @SerializedName("request_id")
    public String requestId;

    public PaymentStatusRequest() {
    }
}
