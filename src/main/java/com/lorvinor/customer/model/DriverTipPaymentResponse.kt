/*
 * Gson maps the JSON into a pair of non-null feedback and payment results, keyed by their
 * snake_case names.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class DriverTipPaymentResponse(
        @SerializedName("feedback_response") val feedbackResponse: FeedbackResponse,
        @SerializedName("payment_response") val paymentResponse: PaymentResponse2)
