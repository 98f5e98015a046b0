/*
 * Turns a JSON payment result from the JavaScript side into a PaymentResultData, puts it in a new
 * Intent under "TRANSACTION_RESULT", resolves the promise with true and passes the intent to the
 * finish listener. parseResult falls back to a failure response when Gson reports a syntax error.
 * The status string is matched case-insensitively against "success", "pending" and "failure". The
 * meta_data field is itself a JSON string and is parsed lazily on first read. Only when it yields
 * an object are the instrument, wallet delink, screen and refresh values copied into the builder.
 */
package com.lorvinor.paymentsreact

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.lorvinor.paymentsreact.appcontract.AnalyticsCallback
import com.lorvinor.paymentsreact.extension.logCardDebug
import com.lorvinor.paymentsreact.intent.PaymentResultData
import com.lorvinor.paymentsreact.ui.contracts.ActivityResultListener
import com.lorvinor.paymentsreact.ui.contracts.ResultResolver

class BridgeActivityResultHandler {
    /**
     * Gson target for the meta_data text; the private setters mean values arrive only through
     * Gson's reflective field writes.
     */
    inner class MetaData {
        @SerializedName("instrumentId")
        var instrumentId: String? = null
            private set

        @SerializedName("enrolled")
        var enrolled: Boolean? = null
            private set

        @SerializedName("wallet_recharge_pending")
        private var walletRechargePending: Boolean? = null

        @SerializedName("show_screen")
        var showScreen: String? = null
            private set

        @SerializedName("wallet_delink")
        var walletDelink: Boolean? = null
            private set

        @SerializedName("refresh_instrument_page")
        var refreshInstrumentPage: Boolean? = null
            private set
    }

    inner class PaymentResponse2(
        @field:SerializedName("result_code") private val resultCode: Int,
        @field:SerializedName("status") val status: String, @field:SerializedName("meta_data") private val metaDataJson: String?
    ) {
        /**
         * Parses on first read and keeps a non-null result; when meta_data is missing or malformed
         * the getter returns null and tries again on the next read.
         */
        var parsedMetaData: MetaData? = null
            get() {
                if (field == null) {
                    field = parseMetaData()
                }
                return field
            }
            private set

        private fun parseMetaData(): MetaData? {
            return try {
                Gson()
                    .fromJson(metaDataJson, MetaData::class.java)
            } catch (ex: JsonSyntaxException) {
                logCardDebug(
                    "parseMetaData is wrong => " + null
                )
                null
            }
        }

    }

    fun handleActivityResult(
        activity: Activity,
        data: String,
        promise: ResultResolver,
        finishCallback: ActivityResultListener,
        analyticsCallback: AnalyticsCallback?
    ) {
        val finishIntent = Intent()
        val result: PaymentResponse2 = parseResult(data, analyticsCallback)
        // The three checks are exclusive, and any other status, such as "cancelled", leaves all
        // three false; only success decides what the finish listener receives.
        val success = isSuccess(result.status)
        val isPending = isPending(result.status)
        val isFailure = isFailure(result.status)
        val metaData = result.parsedMetaData

        val paymentResultBuilder = PaymentResultData.PaymentResultBuilder()
            .withSuccess(success)
            .withPending(isPending)
            .withFailure(isFailure)

        metaData?.let {
            paymentResultBuilder.withInstrument(it.instrumentId, it.enrolled)
            paymentResultBuilder.withWalletDelink(it.walletDelink)
            paymentResultBuilder.withShowScreen(it.showScreen)
            paymentResultBuilder.withRefreshStatus(it.refreshInstrumentPage)
        }
        val paymentResultData = paymentResultBuilder.build()
        finishIntent.putExtra("TRANSACTION_RESULT", paymentResultData)
        // The promise is resolved before the listener is told of the result.
        promise.resolve(true)
        finishCallback.onPaymentResult(activity, success, finishIntent)
    }

    private fun parseResult(data: String, analyticsCallback: AnalyticsCallback?): PaymentResponse2 {
        return try {
            Gson()
                .fromJson(data, PaymentResponse2::class.java)
        } catch (ex: JsonSyntaxException) {
            logCardDebug("data is wrong => $data $ex")
            analyticsCallback?.onEvent("payment_sdk_parse_error", hashMapOf("data" to data))
            // Malformed input is reported through analytics with the raw data, then treated as a
            // plain failure with code -1 and no metadata.
            PaymentResponse2(-1, "failure", null)
        }
    }

    private fun isSuccess(status: String?): Boolean {
        return status != null && status.isNotBlank() && status.equals("success", ignoreCase = true)
    }

    private fun isPending(status: String?): Boolean {
        return status != null && status.isNotBlank() && status.equals("pending", ignoreCase = true)
    }

    private fun isFailure(status: String?): Boolean {
        return status != null && status.isNotBlank() && status.equals("failure", ignoreCase = true)
    }
}
