package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.core.sdk.upi.model.Upi

/**
 * The members of the payment SDK contract that belong to the two-party SDK version (fund sources,
 * sessions, SIM verification and payments of the core SDK), taken out of [PaymentSdk], whose
 * callers are the bank library's flows. Like the two-party wrapper UpiRepository that calls this
 * version, it is left out of the build.
 */
interface TwoPartyPaymentSdk {
    fun fetchFundSources(
        activity: Activity,
        resultCallback: Callbacks.FundSourceProviderSuccessHandler
    )

    fun fetchFundSourceList(
        activity: Activity,
        resultCallback: Callbacks.FundSourcesSuccessHandler
    )

    fun linkFundSource(
        fundSource: FundSource,
        activity: Activity,
        callback: Callbacks.ResultCallback
    )

    fun removeFundSource(
        fundSource: FundSource,
        activity: Activity,
        callback: ResponseCallback
    )

    fun updateFundSource(
        fundSource: FundSource,
        activity: Activity,
        callback: FundSourceUpdateCallback
    )

    fun addCardFundSource(
        fundSource: FundSource,
        card: Card,
        activity: Activity,
        responseCallback: Callbacks.ResponseCallback
    )

    fun verifyFundSource(
        fundSource: FundSource,
        verificationData: String,
        activity: Activity,
        callback: Callbacks.ResponseCallback
    )

    fun loadFundSourceProviders(
        fundSourceProvider: FundSourceProvider,
        activity: Activity,
        resultCallback: Callbacks.GetFundSourcesSuccessHandler
    )

    /**
     * refId may be null, and SessionDataCallback passes null whenever a payer VPA is present or
     * the token is "NA". clientSessionId is always required.
     */
    fun createSession(
        data: SessionData,
        clientSessionId: String,
        refId: String?,
        activity: Activity,
        callback: GatewayTokenReference,
        resultCallback: ResultCallbackAdapter
    )

    fun verifySim(
        sim: SIM,
        mobileNumber: String,
        activity: Activity,
        isRetry: Boolean,
        process: DeviceRegistrationCallback
    )

    /**
     * amount is a Long, so a fractional value must be converted by the caller before this call.
     * remarks is non-null, so callers must pass a string even when there is nothing to say.
     */
    fun initiatePayment(
        upi: Upi,
        amount: Long,
        paymentType: PaymentType,
        remarks: String,
        payer: Payer,
        payee: Payee,
        activity: Activity,
        callback: Callbacks.ResponseCallback
    )
}
