package com.razorpay.upi

import android.app.Activity
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.BeneVpa
import com.calbedor.upi.transport.model.sdk.SDKHandshake
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.core.sdk.upi.model.Upi
import org.json.JSONObject

/**
 * Callers obtain this contract through NetworkWrapper.getSdk(). Every method returns Unit, so
 * results arrive only through the callback argument, and flow state must live in that callback
 * object.
 */
interface PaymentSdk {
    fun startSdk(activity: Activity)

    /** Sets the bank's library up; the result arrives on resultCallback. */
    fun initialize(activity: Activity, resultCallback: UpiSdkInitCallback)

    fun performHandshake(
        activity: Activity,
        handshake: SDKHandshake,
        resultCallback: DeviceBindingCallback
    )

    /** The bank list, answered directly; code "00" is success and data the banks. */
    suspend fun fetchBanks(): Result<*>

    fun fetchBankList(
        activity: Activity,
        resultCallback: BankListRequest.BankListResponseHandler
    )

    fun showPinScreen(
        activity: Activity,
        resultCallback: AccountsFetchCallback
    )

    fun fetchFundSources(
        activity: Activity,
        resultCallback: Callbacks.FundSourceProviderSuccessHandler
    )

    fun fetchFundSourceList(
        activity: Activity,
        resultCallback: Callbacks.FundSourcesSuccessHandler
    )

    fun awaitCompletion(
        activity: Activity,
        resultCallback: Callbacks.CompletionCallback
    )

    fun registerAccount(
        account: Account,
        activity: Activity,
        resultCallback: BalanceFetchCallback
    )

    fun setupUpiPin(
        account: Account,
        activity: Activity,
        resultCallback: RemoveCallback
    )

    fun fetchAccountDetails(
        account: Account,
        activity: Activity,
        resultCallback: ChangeUpiPinCallback
    )

    fun sendMoney(
        account: Account,
        payRequest: PayRequest,
        gatewayConfig: GatewayConfig,
        requestId: String,
        transactionId: String,
        beneVpa: BeneVpa,
        activity: Activity,
        resultCallback: InitiatePaymentResponseHandler
    )

    fun validateVpa(
        account: Account,
        cardLastDigits: String,
        cardExpiry: String,
        activity: Activity,
        resultCallback: UpiPinCallback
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

    fun activateAccount2(
        vpa: String,
        account: Account,
        activity: Activity,
        callback: VpaCallback
    )

    fun checkVpaAvailability(
        bankcode: String,
        iinFlowReferenceId: String,
        activity: Activity,
        restCallback: IinAccountsCallback
    )

    /**
     * This is the only method that takes no Activity. It works on a JSONObject the caller has
     * already parsed.
     */
    fun handleResponse(res: JSONObject, genericResultCallback: Callbacks)
}
