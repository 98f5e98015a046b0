/*
 * Gson-mapped feedback result with a status, a request type and an integer corp balance.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class FeedbackResponse(
        val status: String,
        @SerializedName("request_type") val requestType: String,
        @SerializedName("corp_balance") val corpBalance: Int
)
