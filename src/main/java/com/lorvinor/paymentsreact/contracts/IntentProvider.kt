/*
 * A lambda-friendly interface that builds an Intent from a Context and an IntentRequest.
 */
package com.lorvinor.paymentsreact.contracts

import android.content.Context
import android.content.Intent

fun interface IntentProvider {
    fun createIntent(context: Context, intentRequestObject: IntentRequest): Intent
}
