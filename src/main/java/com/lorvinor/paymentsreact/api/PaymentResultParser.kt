/*
 * Turns a payment activity's result Intent into PaymentResultData, falling back to a generic
 * failure result.
 */
package com.lorvinor.paymentsreact.api

import android.content.Intent
import com.lorvinor.paymentsreact.intent.PaymentResultData

object PaymentResultParser {

    @JvmStatic
    fun parseResult(data: Intent?): PaymentResultData {
        // A null Intent and an Intent with no "TRANSACTION_RESULT" parcelable both yield the
        // failure result, so this never returns null.
        return data?.getParcelableExtra<PaymentResultData>("TRANSACTION_RESULT") ?: buildFailureResult()
    }

    /**
     * parseResult uses the default false.
     */
    internal fun buildFailureResult(isMandatory: Boolean = false): PaymentResultData {
        return PaymentResultData.PaymentResultBuilder()
            .withHeader("Failure")
            .withText("Sorry, something went wrong. Please try again.")
            .withCta("OK")
            .withMandatory(isMandatory)
            .build()
    }
}
