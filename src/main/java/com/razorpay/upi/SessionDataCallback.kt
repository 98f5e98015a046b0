/*
 * Turns a (command, client session ID) pair into a create-session call on the network SDK. The
 * session token is passed as refId only when it isn't "NA" and no payer VPA was given, and
 * failures pass through unchanged.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.networklayer.NetworkWrapper

internal class SessionDataCallback internal constructor(
    private val sessionToken: String,
    private val payerVpaStr: String?,
    private val activity: Activity,
    private val statusCallback: UpiRepository,
    private val callback: Callback<Empty>
) : Callback<Pair<String, String>> {
    override fun onSuccess(`object`: Pair<String, String>) {
        val (first, second) = `object`
        val command = first
        val clientSessionId = second
        val sessionData = SessionData(command, RazorpayUpi.sdKSessionId)
        // For example, token "t1" with payerVpaStr null or blank gives refId "t1"; with a payer
        // VPA present, or with token "NA", refId is null.
        val refId = if (sessionToken != "NA" && payerVpaStr.isNullOrBlank()) sessionToken else null
        NetworkWrapper.getSdk().createSession(
            data = sessionData,
            clientSessionId = clientSessionId,
            refId = refId,
            activity = activity,
            callback = GatewayTokenReference(statusCallback),
            resultCallback = ResultCallbackAdapter(callback)
        )
    }

    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }
}
