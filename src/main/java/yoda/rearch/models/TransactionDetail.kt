/*
 * Gson-mapped transaction with an amount, currency, order id, success and failure callback URLs
 * and the call_js_on_fail flag. Every field is nullable, so any key missing from the JSON stays
 * null.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class TransactionDetail(
        @SerializedName("amount")
        val amount: Int?,
        @SerializedName("currency")
        val currency: String?,
        @SerializedName("order_id")
        val orderId: String?,
        @SerializedName("callback_url")
        val callbackUrl: String?,
        @SerializedName("call_js_on_fail")
        val callJsOnFailure: Boolean?,
        @SerializedName("failure_callback_url")
        val failureCallbackUrl: String?
)
