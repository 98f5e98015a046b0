/*
 * Maps the PaymentSdk operations onto the OliveUpiManager singleton and passes its asynchronous
 * answers back to the callback of the most recent request. Each request method stores its callback
 * and context in the companion fields, starts a DebugLogger watch and then calls the library. If
 * that call throws, the exception is logged and sent at once through onItemChanged with a fixed
 * request code. Later answers come through onSuccessResponse or onFailureResponse, which stop the
 * watch and forward to the stored callback. Only initialize and performHandshake register this
 * object as the listener, so answers reach here only after one of them has run.
 */
package com.razorpay.upi

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.calbedor.upi.OliveUpiManager
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.OliveUpiEventListener
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.BeneVpa
import com.calbedor.upi.transport.model.sdk.SDKHandshake

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

/** The bank's UPI library (OliveUpiManager) as the flows call it (PaymentSdk); its answers come back on its listener. */
class SdkOlive : PaymentSdk, OliveUpiEventListener {

    companion object {
        // Shared with the Olive listener, whose responses arrive without the calling context or callback.
        lateinit var context: Context

        /**
         * Only one callback is kept, so a request started before an earlier one is answered
         * receives that earlier answer. Every typed callback passed in is stored here and so must
         * be an IndexedCallback. Reading this field before any request has set it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var callback: Callbacks.IndexedCallback
    }

    /**
     * Clears the library's stored state. A failure here is only logged, and no callback is told
     * about it.
     */
    override fun startSdk(activity: Activity) {
        try {
            OliveUpiManager.getInstance(activity).clearSDK()
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.clearSDKState: exception: ${Gson().toJson(e)}"
            )
        }
    }

    override fun performHandshake(
        activity: Activity, sdkHandShake: SDKHandshake, callback: DeviceBindingCallback
    ) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.initiateSDK")
        // This is stored before initiateSDK so that the handshake's answer, arriving on the
        // listener, reaches this callback.
        SdkOlive.callback = callback

        // Falls back to the activity itself when applicationContext is null.
        context = activity.applicationContext ?: activity

        try {
            // setListener runs before initiateSDK so the handshake's answer is delivered to this
            // object's listener methods.
            OliveUpiManager.getInstance(activity).setListener(this)
            OliveUpiManager.getInstance(activity).initiateSDK(sdkHandShake)
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.initiateSDK: exception: ${Gson().toJson(e)}"
            )
            // The exception itself is passed as the data, so the callback's onItemChanged must
            // accept an Exception as well as a library answer.
            callback.onItemChanged(43, e)
        }
    }

    override fun fetchBankList(activity: Activity, callback: BankListRequest.BankListResponseHandler) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.fetchBanks")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity

        try {
            OliveUpiManager.getInstance(activity).fetchListBanks()
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.fetchBanks: exception: ${Gson().toJson(e)}"
            )
            // Uses 21, the same code that fetchBanks reports for this library call.
            callback.onItemChanged(21, e)
        }
    }

    override fun showPinScreen(activity: Activity, callback: AccountsFetchCallback) {
        DebugLogger.startWatchingForFunction(
            activity.applicationContext, "SdkOlive.fetchMyAccounts"
        )
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity

        try {
            OliveUpiManager.getInstance(activity).fetchMyAccounts()
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.fetchMyAccounts: exception: ${Gson().toJson(e)}"
            )
            callback.onItemChanged(54, e)
        }
    }

    override fun validateVpa(
        account: Account, cardNo: String, exp: String, activity: Activity, callback: UpiPinCallback
    ) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.activateAccount")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity


        // The transaction covers only the synchronous library call. finally ends it whether
        // activateAccount returns or throws, without waiting for the listener's answer.
        startTransaction(
            "SdkOlive.activateAccount", ErrorSource2.AXIS_SDK.source
        ).also {
            try {
                // Passes account.iin alongside the account itself, plus the card number and expiry
                // supplied by the caller.
                OliveUpiManager.getInstance(activity).activateAccount(
                    account.iin, account, cardNo, exp, false
                )
            } catch (e: Exception) {
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.activateAccount: exception: ${Gson().toJson(e)}"
                )
                callback.onItemChanged(8, e)
            } finally {
                it.finish()
            }
        }
    }

    override fun fetchAccountDetails(account: Account, activity: Activity, callback: ChangeUpiPinCallback) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.changeMpin")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity


        // As in validateVpa, the transaction ends when changeMpin returns or throws, not when its
        // answer arrives.
        startTransaction(
            "SdkOlive.changeMpin", ErrorSource2.AXIS_SDK.source
        ).also {
            try {
                OliveUpiManager.getInstance(activity).changeMpin(account.iin, account)
            } catch (e: Exception) {
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.changeMpin: exception: ${Gson().toJson(e)}"
                )
                callback.onItemChanged(28, e)
            } finally {
                it.finish()
            }
        }
    }

    override fun checkVpaAvailability(
        id: String, accountType: String, activity: Activity, callback: IinAccountsCallback
    ) {
        DebugLogger.startWatchingForFunction(
            activity.applicationContext, "SdkOlive.fetchAccountsByIIN"
        )
        SdkOlive.callback = callback
        context = activity.applicationContext ?: activity

        try {
            // The comparison is exact and case-sensitive: "CREDIT" is passed on, while any other
            // value, such as "credit" or "SAVINGS", is sent as an empty string.
            if (accountType == "CREDIT") {
                OliveUpiManager.getInstance(activity).FetchAccountonIIN(id, "CREDIT")
            } else {
                OliveUpiManager.getInstance(activity).FetchAccountonIIN(id, "")
            }
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.fetchAccountsByIIN: exception: ${Gson().toJson(e)}"
            )
            callback.onItemChanged(50, e)
        }
    }

    override fun activateAccount2(vpa: String, account: Account, activity: Activity, callback: VpaCallback) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.linkVpa")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity

        try {
            // Links the given vpa to the account. The outcome arrives later on the listener.
            OliveUpiManager.getInstance(activity).updateVPA(vpa, account)
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.linkVpa: exception: ${Gson().toJson(e)}"
            )
            callback.onItemChanged(55, e)
        }
    }

    override fun registerAccount(account: Account, activity: Activity, callback: BalanceFetchCallback) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.fetchBalance")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity


        startTransaction(
            "SdkOlive.fetchBalance", ErrorSource2.AXIS_SDK.source
        ).also {
            try {
                // checkBalance only starts the request, and the balance comes back through
                // onSuccessResponse.
                OliveUpiManager.getInstance(activity).checkBalance(account)
            } catch (e: Exception) {
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.fetchBalance: exception: ${Gson().toJson(e)}"
                )
                callback.onItemChanged(19, e)
            } finally {
                it.finish()
            }
        }
    }

    override fun sendMoney(
        account: Account,
        payRequest: PayRequest,
        gatewayConfig: GatewayConfig,
        orderId: String,
        transactionId: String,
        merchantVpa: BeneVpa,
        activity: Activity,
        callback: InitiatePaymentResponseHandler
    ) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.initiatePay")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity


        startTransaction(
            "SdkOlive.initiatePay", ErrorSource2.AXIS_SDK.source
        ).also {
            try {
                // Only account, merchantVpa, amount, description, mccCode, orderId and
                // transactionId come from the inputs. The other positional arguments are fixed
                // literals: empty strings, "P2M", "00", "10", "00" and a trailing null.
                OliveUpiManager.getInstance(activity).initiatePay(
                    account,
                    merchantVpa,
                    payRequest.amount,
                    payRequest.description,
                    "",
                    "",
                    "",
                    "",
                    "P2M",
                    gatewayConfig.mccCode,
                    orderId,
                    "",
                    transactionId,
                    "00",
                    "10",
                    "00",
                    null
                )
            } catch (e: Exception) {
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.initiatePay: exception: ${Gson().toJson(e)}"
                )
                callback.onItemChanged(10, e)
            } finally {
                it.finish()
            }
        }
    }

    override fun setupUpiPin(account: Account, activity: Activity, callback: RemoveCallback) {
        DebugLogger.startWatchingForFunction(activity.applicationContext, "SdkOlive.removeAccount")
        SdkOlive.callback = callback

        context = activity.applicationContext ?: activity

        try {
            // accountRemove is called with the account alone. The result, like every other result,
            // comes through the listener.
            OliveUpiManager.getInstance(activity).accountRemove(account)
        } catch (e: Exception) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.EXCEPTION, "SdkOlive.removeAccount: exception: ${Gson().toJson(e)}"
            )
            callback.onItemChanged(56, e)
        }
    }

    /**
     * Does nothing. This class receives answers through onSuccessResponse and onFailureResponse
     * instead.
     */
    override fun handleResponse(request: JSONObject, callback: Callbacks) {}

    /** The library needs no set-up of its own before the handshake: its listener is this. */
    override fun initialize(activity: Activity, resultCallback: UpiSdkInitCallback) {
        context = activity.applicationContext ?: activity
        OliveUpiManager.getInstance(activity).setListener(this)
        // Reports success at once with no data, without waiting for anything from the library.
        resultCallback.onSuccess(null)
    }

    /** The bank list, answered as the library answers fetchListBanks (request 21). */
    override suspend fun fetchBanks(): Result<*> = suspendCoroutine { done ->
        callback = object : Callbacks.IndexedCallback {
            // Resumes with the library's Result as it is. The cast throws ClassCastException if
            // the data is of any other type.
            override fun onItemInserted(index: Int, data: Any?) = done.resume(data as Result<*>)
            // Builds a new Result from either a thrown exception or a failure answer. code comes
            // from an OliveUpiException's errorCode, otherwise from the answer's code. message
            // comes from an Exception's message, otherwise from the answer's message. Both stay
            // null when the data is neither.
            override fun onItemChanged(index: Int, data: Any?) = done.resume(Result<Any>().apply {
                code = (data as? com.calbedor.upi.transport.model.OliveUpiException)?.errorCode ?: (data as? Result<*>)?.code
                message = (data as? Exception)?.message ?: (data as? Result<*>)?.message
            })
        }
        try {
            // Uses the context stored by an earlier request or by initialize. If the shared
            // callback is replaced before the answer comes, this coroutine is never resumed by it.
            OliveUpiManager.getInstance(context).fetchListBanks()
        } catch (e: Exception) {
            // Resumes at once using the exception's code and message. This callback ignores the
            // index 21.
            callback.onItemChanged(21, e)
        }
    }

    /** Nothing of the library's runs on after its answers. */
    override fun awaitCompletion(activity: Activity, resultCallback: Callbacks.CompletionCallback) {
        resultCallback.onComplete()
    }

    /**
     * type is the library's own response type and is forwarded unchanged as the index.
     */
    override fun onSuccessResponse(type: Int, obj: Any?) {
        DebugLogger.stopWatchingForFunction(context, DebugLogger.TYPE.MESSAGE, obj)
        callback.onItemInserted(type, obj)
    }

    override fun onFailureResponse(type: Int, obj: Any?) {
        DebugLogger.stopWatchingForFunction(context, DebugLogger.TYPE.ERROR, obj)
        // Failures reach the same onItemChanged that the catch blocks call, so a callback there
        // receives either a library object or an Exception.
        callback.onItemChanged(type, obj)
    }
}
