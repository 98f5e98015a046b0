/*
 * Serves as the single entry point for UPI two-party operations: onboarding, VPA checks, payments,
 * fund sources and fund source providers. Each public method except initialize forwards its
 * arguments unchanged to one of five service fields. It runs that call inside Sentry.tryCatch,
 * with a fixed operation name and, in every case but clearSDKState, the caller's callback.
 * initialize instead builds a new Onboarding and starts initSDK with an OnboardingCallback that
 * wraps the caller's callback.
 */
package com.razorpay.upi.twoParty.sdk

import android.app.Activity

import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal.FundSourceProviderResponse
import com.razorpay.upi.core.sdk.identity.model.RegisterResponse
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.payment.repository.internal.SearchPaymentResponse
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.core.sdk.vpa.model.CheckVPAAvailabilityResponse

import java.util.HashMap

object RazorpayUpi2p {
    /**
     * These lateinit fields must be assigned before any forwarding method runs, because Kotlin
     * throws UninitializedPropertyAccessException when an unassigned lateinit property is read.
     */
    private lateinit var onboarding: Onboarding
    private lateinit var vpa: VPA
    private lateinit var payment: Payment
    private lateinit var fundSource: FundSource
    private lateinit var fundSourceProvider: FundSourceProvider

    fun checkPermissions(viewDelegate: Activity, callback: Callback<HashMap<String, Boolean>>) {
        // The callback goes to both the delegate and Sentry.tryCatch, alongside the operation name
        // "CheckPermissions".
        Sentry.tryCatch({ onboarding.checkPermissions(viewDelegate, callback) }, "CheckPermissions", callback)
    }

    fun clearSDKState(viewDelegate: Activity) {
        // Unlike the other wrappers, this one passes no callback to Sentry.tryCatch or the
        // delegate, so the caller gets no result back through a callback.
        Sentry.tryCatch({ onboarding.clearSDKState(viewDelegate) }, "ClearSDKState")
    }

    fun getPermissionsList(callback: Callback<List<String>>) {
        Sentry.tryCatch({ onboarding.getPermissionsList(callback) }, "GetPermissionsList", callback)
    }

    fun register(sim: SIM, encryptionKey: String, viewDelegate: Activity, isLinkNewAccountFlow: Boolean, callback: Callback<RegisterResponse>) {
        Sentry.tryCatch({ onboarding.register(sim, encryptionKey, viewDelegate, isLinkNewAccountFlow, callback) }, "Register", callback)
    }

    fun deRegister(viewDelegate: Activity, callback: Callback<String>) {
        Sentry.tryCatch({ onboarding.deRegister(viewDelegate, callback) }, "DeRegister", callback)
    }

    fun checkAvailability(vpa: String, viewDelegate: Activity, callback: Callback<CheckVPAAvailabilityResponse>) {
        // The explicit this is needed because the String parameter vpa shadows the VPA field of
        // the same name.
        Sentry.tryCatch({ this.vpa.checkAvailability(vpa, viewDelegate, callback) }, "CheckAvailability", callback)
    }

    /**
     * The payment result type is fully qualified because this package has its own Payment type,
     * which is used for the payment field.
     */
    fun createPayment(upi: Upi, amount: Long, type: PaymentType, description: String, payer: Payer, payee: Payee, expireAt: Int, viewDelegate: Activity, callback: Callback<com.razorpay.upi.core.sdk.payment.model.Payment>) {
        Sentry.tryCatch({ payment.createPayment(upi, amount, type, description, payer, payee, expireAt, viewDelegate, callback) }, "CreatePayment", callback)
    }

    fun searchPayments(upi: Upi, limit: Int, offset: Int, status: PaymentStatus, type: PaymentType, viewDelegate: Activity, callback: Callback<SearchPaymentResponse>) {
        Sentry.tryCatch({ payment.searchPayments(upi, limit, offset, status, type, viewDelegate, callback) }, "SearchPayments", callback)
    }

    fun getFundSourceProviders(viewDelegate: Activity, callback: Callback<FundSourceProviderResponse>) {
        Sentry.tryCatch({ fundSourceProvider.getFundSourceProviders(viewDelegate, callback) }, "GetFundSourceProviders", callback)
    }

    fun getLinkedFundSources(viewDelegate: Activity, callback: Callback<GetFundSourcesResponse>) {
        Sentry.tryCatch({ fundSource.getLinkedFundSources(viewDelegate, callback) }, "GetLinkedFundSources", callback)
    }

    fun getSIMDetails(viewDelegate: Activity, callback: Callback<List<SIM>>) {
        Sentry.tryCatch({ onboarding.getSIMDetails(viewDelegate, callback) }, "GetSimDetails", callback)
    }

    fun initialize(
        sessionData: SessionData,
        customerReference: String,
        merchantUserId: String? = null,
        viewDelegate: Activity,
        callback: Callback<Empty>
    ) {
        Sentry.tryCatch({
            // This local val shadows the onboarding field, so the field is neither read nor
            // assigned here.
            val onboarding = Onboarding()
            // The same new instance that runs initSDK is also handed to OnboardingCallback,
            // together with viewDelegate and the caller's callback.
            onboarding.initSDK(
                sessionData,
                customerReference,
                merchantUserId,
                viewDelegate,
                OnboardingCallback(onboarding, viewDelegate, callback)
            )
        }, "Initialize", callback)
    }
}
