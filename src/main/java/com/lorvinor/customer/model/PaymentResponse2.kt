/*
 * Holds a payment reply parsed with Gson, which maps each snake_case JSON key to its field through
 * SerializedName, so the nested response object becomes a PaymentPayload and upi_collect_timer a
 * Long.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.payments.models.PaymentPayload

data class PaymentResponse2(
    @SerializedName(value = "request_id")
    val requestId: String,
    @SerializedName(value = "gateway_type")
    val gatewayType: String,
    @SerializedName(value = "payment_status")
    val paymentStatus: String,
    @SerializedName(value = "payment_response_status")
    val paymentResponseStatus: String,
    @SerializedName(value = "redirect_response")
    val redirectResponse: String,
    @SerializedName(value = "order_id")
    val orderId: String,
    @SerializedName(value = "merchant_id")
    val merchantId: String,
    @SerializedName(value = "response")
    val paymentPayload: PaymentPayload,
    @SerializedName(value = "upi_collect_timer")
    val upiCollectTimer:Long
) {
    /**
     * Lists every field by hand under the label PaymentResponse rather than the class name, so a
     * field added to the constructor must also be added here to appear in logs.
     */
    override fun toString(): String =
        "PaymentResponse(requestId=$requestId, gatewayType=$gatewayType, paymentStatus=$paymentStatus, " +
            "paymentResponseStatus=$paymentResponseStatus, redirectResponse=$redirectResponse, orderId=$orderId, " +
            "merchantId=$merchantId, paymentPayload=$paymentPayload, upiCollectTimer=$upiCollectTimer)"
}
