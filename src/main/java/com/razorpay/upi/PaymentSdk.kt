/*
 * Declares the operations a UPI bank-library wrapper offers: setup, device handshake, bank lists,
 * account and PIN actions, payments and VPA checks. Most methods take an Activity and a callback
 * object that receives the outcome. startSdk takes only the Activity, handleResponse takes a
 * JSONObject and a Callbacks object, and fetchBanks is a suspend function that returns its Result
 * straight to the caller.
 */
package com.razorpay.upi

import android.app.Activity
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.BeneVpa
import com.calbedor.upi.transport.model.sdk.SDKHandshake
import org.json.JSONObject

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

    /**
     * Needs the paying account, the payment request, gateway settings, caller-supplied request and
     * transaction IDs and the beneficiary VPA; the outcome goes to the
     * InitiatePaymentResponseHandler.
     */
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
     * Takes a JSON response together with a Callbacks object and, unlike most other methods here,
     * no Activity.
     */
    fun handleResponse(res: JSONObject, genericResultCallback: Callbacks)
}
