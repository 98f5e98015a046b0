/*
 * Requests a merchant session token through the payment API and passes the result back to the
 * caller's callback. requestMerchantSessionToken enqueues the call under an endpoint path and
 * wraps the caller's callback in MerchantSessionTokenCallback. That wrapper forwards success or
 * failure unchanged and then writes a log line.
 */
package yoda.rearch.payment.vm

import com.ixtatix.network.ResponseCallback
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.paymentsreact.extension.logLazy
import yoda.payment.http.PaymentApi
import yoda.payment.model.SessionResponseData

class MerchantSessionTokenService constructor(private val paymentApiService: PaymentApi) {

    fun requestMerchantSessionToken(
        type: HashMap<String, String>,
        callback: ResponseCallback<SessionResponseData, HttpsErrorCodes>
    ) {
        // If getMerchantSessionToken returns null, nothing is enqueued and the caller's callback
        // is never invoked.
        paymentApiService.getMerchantSessionToken(type)?.enqueue(
            "v3/payment/get_merchant_session_token",
            MerchantSessionTokenCallback(callback)
        )

    }

    class MerchantSessionTokenCallback constructor(
        private val callback: ResponseCallback<SessionResponseData, HttpsErrorCodes>
    ) : ResponseCallback<SessionResponseData, HttpsErrorCodes> {
        override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
            // The caller is notified before logging, so a throw inside the logging code cannot
            // stop delivery.
            callback.onFailure(t, errorResponse)
            logLazy("RazorpayManager") { "RAZORPAY_TURBO_UI failed $errorResponse" }
        }

        override fun onSuccess(response: SessionResponseData) {
            callback.onSuccess(response)
            logLazy("RazorpayManager") { "RAZORPAY_TURBO_UI Success" }
        }

    }

}
