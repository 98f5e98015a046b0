/*
 * Implements the SDK base operations by forwarding each one to a RazorpayUpi2p or fund-source
 * call, wrapping the caller's callback in an adapter given this bridge and the activity.
 * createSession stores the token-refresh handler that handleErrorWithRetry relies on. Until it
 * runs, refreshHandler is null and every failure sent through the retry path goes straight to the
 * caller. updateFundSource is the only override that fans out into several calls, deleting each
 * addressed VPA with a shared counter.
 */
package com.razorpay.upi

import android.app.Activity

import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.twoParty.sdk.RazorpayUpi2p

import kotlin.jvm.internal.Ref

class RazorpayUpiBridge : SdkBase() {
    /**
     * Null until createSession sets it. While null, errors carrying retryWithToken are reported
     * instead of retried.
     */
    var refreshHandler: ((Activity, com.razorpay.upi.Callback<Pair<String, String>>) -> Unit)? = null

    override fun createSession(
        sessionData: SessionData,
        customerReference: String,
        languageCode: String?,
        activity: Activity,
        refreshTokenHandler: TokenRefreshHandler,
        callback: Callback<Empty>
    ) {
        // Stored on the bridge, so the latest session's handler serves every later retry.
        refreshHandler = refreshTokenHandler
        RazorpayUpi2p.initialize(
            sessionData, customerReference, languageCode, activity,
            EmptyResultCallback(this, activity, callback)
        )
    }

    override fun verifySim(
        sim: SIM,
        encryptionKey: String,
        activity: Activity,
        isSwitch: Boolean,
        callback: DeviceRegistrationCallback
    ) {
        RazorpayUpi2p.register(
            sim, encryptionKey, activity, isSwitch,
            RegisterCallback(this, activity, callback)
        )
    }

    /**
     * Requests the list of fund-source providers. The adapter receives the balance success
     * handler.
     */
    override fun fetchBalance(activity: Activity, callback: FundSourceProviderSuccessHandler) {
        RazorpayUpi2p.getFundSourceProviders(activity, FundSourceProviderCallback(this, activity, callback))
    }

    override fun loadFundSourceProviders(
        fundSourceProvider: FundSourceProvider,
        activity: Activity,
        callback: GetFundSourcesSuccessHandler
    ) {
        fundSourceProvider.getFundSources(activity, GetFundSourcesCallback(this, activity, callback))
    }

    override fun fetchTransactions(activity: Activity, callback: LinkedFundSourcesSuccessHandler) {
        RazorpayUpi2p.getLinkedFundSources(activity, FundSourcesCallback(this, activity, callback))
    }

    override fun initiatePayment(
        upi: Upi,
        amount: Long,
        type: PaymentType,
        description: String,
        payer: Payer,
        payee: Payee,
        activity: Activity,
        callback: ResponseCallback
    ) {
        RazorpayUpi2p.createPayment(
            upi,
            amount,
            type,
            description,
            payer,
            payee,
            0,
            activity,
            PaymentCallbackAdapter(this, activity, callback)
        )
    }

    override fun verifyFundSource(
        fundSource: FundSource,
        vpa: String,
        activity: Activity,
        callback: LinkFundSourceCallback
    ) {
        fundSource.linkVPA(vpa, false, activity, FundSourceCallback2(this, activity, callback))
    }

    override fun addCardFundSource(
        fundSource: FundSource,
        card: Card,
        activity: Activity,
        callback: ResponseCallback
    ) {
        fundSource.setUpiPin(card, activity, object : Callback<Empty>() {
            override fun onSuccess(data: Empty) = callback.onSuccess(data)

            override fun onFailure(error: CustomError) {
                // this@RazorpayUpiBridge is needed because a plain this inside the object
                // expression is the anonymous Callback.
                handleErrorWithRetry(this@RazorpayUpiBridge, error, activity) { callback.onFailure(it) }
            }
        })
    }

    /**
     * Clears the 2p SDK state for this activity.
     */
    override fun startSdk(activity: Activity) {
        RazorpayUpi2p.clearSDKState(activity)
    }

    override fun linkFundSource(fundSource: FundSource, activity: Activity, callback: UpiAccountCallback) {
        fundSource.changeUpiPin(activity, EmptyResultCallback2(this, activity, callback))
    }

    /**
     * Reads the fund source's balance and hands it to the account-balance callback.
     */
    override fun removeFundSource(fundSource: FundSource, activity: Activity, callback: AccountBalanceCallback) {
        fundSource.getBalance(activity, FundSourceCallback(this, activity, callback))
    }

    override fun updateFundSource(fundSource: FundSource, activity: Activity, callback: FundSourceUpdateCallback) {
        val vpas = fundSource.vpas
        // A null or empty VPA list succeeds at once, without any delete call.
        if (!vpas.isNullOrEmpty()) {
            val totalVpas = vpas.size
            // Shared by every delete callback. It starts at zero and is incremented once for each
            // VPA with no address, so [a, null, b] starts two deletes with the counter at 1 and a
            // total of 3.
            val remainingVpas = Ref.IntRef()

            vpas.forEach { vpa ->
                if (vpa?.address == null) {
                    remainingVpas.element++
                } else {
                    val cb = DeleteVpaCountingCallback(this, activity, callback, remainingVpas, totalVpas)
                    fundSource.deleteVpa(vpa.address, activity, cb)
                }
            }
            // Reports success directly only when no delete was started. Otherwise the caller's
            // callback is handed only to the delete callbacks.
            if (vpas.all { it?.address == null }) callback.onSuccess(Empty())
        } else callback.onSuccess(Empty())
    }

    /**
     * Instance form that passes this bridge to the companion helper.
     */
    fun handleErrorWithRetry(e: CustomError, activity: Activity, function: (CustomError) -> Unit) =
        handleErrorWithRetry(this, e, activity, function)

    companion object {
        // Retries through the refresh-token handler when the error asks for it, else reports the error
        fun handleErrorWithRetry(
            bridge: RazorpayUpiBridge,
            e: CustomError,
            activity: Activity,
            function: (CustomError) -> Unit
        ) {
            // Retries only when the error carries retryWithToken and a refresh handler is set.
            // RetryTokenCallback receives the original function and error.
            if (e.retryWithToken != null) {
                bridge.refreshHandler?.let {
                    it.invoke(activity, RetryTokenCallback(function, e))
                    // Non-local return out of handleErrorWithRetry, so function is not also called
                    // with the error once a refresh was requested.
                    return
                }
            }
            function(e)
        }
    }
}
