/*
 * Starts a Razorpay turbo payment from a JSON request sent by a web page and reports the outcome
 * back to that page. startPayment parses the request into TurboPaymentDetails and checks for the
 * payload, a linked UPI account and transaction details, in that order. If any of these is
 * missing, reportFailure sends a JSON message through JsBridge. Otherwise the payment starts with
 * a PaymentResultListener2. That listener replies either through postToJs or by POSTing to a
 * callback URL whose scheme and host are whitelisted in the live configuration, depending on the
 * tenant and the callJsOnFailure flag. Each listener outcome ends with releasePaymentSession.
 */
package com.lorvinor.customer.ui

import android.net.Uri
import android.webkit.WebView
import android.widget.Toast
import com.google.gson.Gson
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.utils.DeepLinkHandler
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.paymentsreact.extension.isPreProd
import yoda.debug.DogfoodLogger
import yoda.payment.RazorpayManager
import yoda.payment.TurboAccountPreloader
import yoda.payment.listeners.PaymentFlowListener
import yoda.payment.model.RazorpayBasePayload
import yoda.payment.model.RazorpayPaymentData
import yoda.rearch.core.BookingRepository
import yoda.rearch.models.TransactionDetail
import yoda.rearch.models.TurboPaymentDetails
import yoda.utils.JsBridge
import java.nio.charset.Charset

class TurboPaymentBridge(private val webView: WebView?, private val razorpayAnalytics: PwaRazorpayAnalytics) {


    // Tenants for which the turbo flag is set on the payment manager
    private val supportedTenants : Array<String> by lazy {
        arrayOf("food", "grocery")
    }

    companion object {

        /**
         * Null messages are dropped before reaching DogfoodLogger.
         */
        fun log(msg: String?) {
            msg?.let {
                DogfoodLogger.logPwa { it }
            }
        }
    }

    /**
     * convert text in to byte[]
     *
     * @param text text
     * @return byte[]
     */
    private fun toUtf8Bytes(text: String): ByteArray {
        // Encodes the form body passed to WebView.postUrl.
        return text.toByteArray(Charset.forName("UTF-8"))
    }

    /**
     * Post message to JS
     * @param params map
     */
    private fun postToJs(params : Map<String, String>) {
        // This is reached only from the failure path, so pre-production builds show a toast on
        // each failure posted to the page.
        if (isPreProd()) {
            Toast.makeText(OlaApp.appContext, "Posted error on JS", Toast.LENGTH_SHORT).show()
        }

        log("postFailureToJS")

        val mapper = Gson()
        val json = mapper.toJson(params)

        // It uses the same "initiate_turbo" and "nativeToWeb" arguments as reportFailure, so both
        // kinds of failure reach the page the same way.
        JsBridge.invokeJsCallback(webView, "initiate_turbo", "nativeToWeb", json)
    }

    private fun releasePaymentSession() {
        // Called after every listener outcome so the next payment starts from a reset state.
        RazorpayManager.resetPaymentState()
    }

    fun isUrlWhitelisted(action: String, url: String?): Boolean {
        // The action is lowercased and used as the key into the configured whitelist, whose entry
        // must contain exactly the value returned by getSchemeAndHost. A missing configuration, a
        // missing entry or no match gives false. For example, "INITIATE_TURBO" reads the
        // "initiate_turbo" entry.
        val uri = Uri.parse(url)
        val schemeAndHost = DeepLinkHandler.getSchemeAndHost(uri)
        val urlWhitelisting = BookingRepository.getInstance().configurationLive.value?.pwaActionUrlWhitelisting
        val result = urlWhitelisting?.get(action.lowercase())?.contains(schemeAndHost) ?: false
        return result
    }

    fun reportFailure(error: String?) {

        if (isPreProd()) {
            Toast.makeText(OlaApp.appContext, error, Toast.LENGTH_SHORT).show()
        }

        log(error)

        // The page gets upi_account_linked false and the reason, which is "NA" when error is null.
        // The same error also goes to analytics.
        val map = HashMap<String, Any?>()
        map["upi_account_linked"] = false
        map["reason"] = error ?: "NA"
        razorpayAnalytics.trackInitFailure(error)
        val mapper = Gson()
        val json = mapper.toJson(map)

        JsBridge.invokeJsCallback(webView, "initiate_turbo", "nativeToWeb", json)
    }

    fun startPayment(jsonObject: String) {
        log("jsonObject $jsonObject")
        razorpayAnalytics.trackInitPayload(jsonObject)
        // The request fails at the first missing piece, in the order payload, linked account,
        // transaction details, and each gap gets its own reason.
        val turboDetails = Gson()
            .fromJson(jsonObject, TurboPaymentDetails::class.java)
        val razorpayManager = RazorpayManager
        if (!razorpayManager.hasLinkedAccount()) {
            // getLinkedAccount is read right after this call. If it still returns null, the
            // request fails with "UPI Account is missing".
            TurboAccountPreloader.getInstance().updateDefaultInstrument()
        }
        turboDetails?.let { turboPaymentDetails ->
            razorpayManager.getLinkedAccount()?.let { account ->
                if(supportedTenants.contains(turboPaymentDetails.tenant?.lowercase())) {
                    // Only food and grocery switch the API key with toOndc set. Parcel and a null
                    // tenant keep the current key.
                    razorpayManager.updateApiKey(toOndc = true)
                }
                turboPaymentDetails.transactionDetails?.let {

                    // Amount and orderId must be present. A null is reported through
                    // reportFailure.
                    val amount = it.amount
                    val orderId = it.orderId
                    if (amount == null || orderId == null) {
                        reportFailure(error = "Amount or order id is missing")
                        // This leaves only the inner let. Its Unit result is not null, so the
                        // "Transaction details is missing" branch below does not run as well.
                        return@let
                    }
                    val payload = RazorpayBasePayload(
                        amount,
                        it.currency,
                        null,
                        null,
                        null,
                        orderId,
                        "",
                    )
                    log("payload constructed $payload")
                    // The listener keeps the parsed details, the transaction and this bridge. Its
                    // callbacks use them to choose the tenant's reply path and reach the bridge's
                    // private helpers.
                    razorpayManager.startTurboPayment(account, payload, PaymentResultListener2(turboPaymentDetails, it, this))

                } ?: run {
                    reportFailure(error = "Transaction details is missing")
                }

            } ?: run {
                reportFailure(error = "UPI Account is missing")

            }

        } ?: run {
            reportFailure(error = "Turbo payload is missing")
        }
    }

    /**
     * Turns each Razorpay outcome into a reply for the page, chosen by the lowercased tenant, and
     * then resets the payment state.
     */
    class PaymentResultListener2(private val turboDetails : TurboPaymentDetails, private val transactionDetail: TransactionDetail, private val bridge: TurboPaymentBridge): PaymentFlowListener {

        private fun whitelistedUrl(url: String?): String? {
            // The URL is returned only if its scheme and host are allowed for "initiate_turbo".
            // Otherwise a non-null URL is logged and null is returned, so no POST is made.
            return url?.takeIf { bridge.isUrlWhitelisted("initiate_turbo", it) } ?: run {
                url?.let { log("callback url not whitelisted $it") }
                null
            }
        }

        private fun postFailureCallback(error: String?) {
            bridge.razorpayAnalytics.trackInitFailure(error)
            // The POST body comes from an empty map, so all failure details travel in the URL.
            val s = StringUtils.encodeParams(HashMap<String, String>())
            // Only an explicit true sends the failure to JS. False or null falls through to the
            // URL path.
            if (transactionDetail.callJsOnFailure == true) {
                bridge.postToJs(
                    hashMapOf(
                        "status" to "failure",
                        "reason" to (error ?: "")
                    )
                )
            } else {
                whitelistedUrl(transactionDetail.failureCallbackUrl)?.let {
                    // The reason is URL-encoded and appended with "&", so the URL must already carry a query.
                    // For example, "<url>?id=1" becomes "<url>?id=1&reason=app_not_found".
                    val result = error?.let { reason ->
                        "$it&reason=${Uri.encode(reason)}"
                    } ?: it

                    log("callback on $result")
                    bridge.webView?.postUrl(result, bridge.toUtf8Bytes(s))
                }
            }
        }

        private fun postParcelFailureCallback(error: String?) {
            bridge.razorpayAnalytics.trackInitFailure(error)
            val s = StringUtils.encodeParams(HashMap<String, String>())
            whitelistedUrl(transactionDetail.callbackUrl)?.let {
                // Unlike the food and grocery path, the parcel URL always gets status and
                // booking_id. booking_id is the order id, which startPayment checked was not null.
                // For example, "<url>?x=1" with "app_not_found" becomes
                // "<url>?x=1&status=failure&booking_id=<orderId>&reason=app_not_found".
                var result = "$it&status=failure&booking_id=${transactionDetail.orderId}"
                result = error?.let { reason ->
                    "$result&reason=${Uri.encode(reason)}"
                } ?: result
                log("callback on $result")
                bridge.webView?.postUrl(result, bridge.toUtf8Bytes(s))
            }
        }

        override fun onEvent(description: String?, payload: RazorpayPaymentData) {
            // The description becomes the failure reason.
            log("onPaymentError : $description")
            // The tenant is lowercased here, as in the check in startPayment. Other
            // tenants get no callback.
            when(turboDetails.tenant?.lowercase()){
                "food", "grocery" -> {
                    postFailureCallback(description)
                }
                "parcel" -> {
                    postParcelFailureCallback(description)
                }
            }
            bridge.releasePaymentSession()
        }

        override fun onCancelled() {
            // A cancellation is reported as a failure with the fixed reason "app_not_found".
            log("onPaymentError : onAppNotFound")
            when(turboDetails.tenant?.lowercase()){
                "food", "grocery" -> {
                    postFailureCallback("app_not_found")
                }
                "parcel" -> {
                    postParcelFailureCallback("app_not_found")
                }
            }
            bridge.releasePaymentSession()
        }

        override fun onComplete(payload: RazorpayPaymentData) {
            log("onPaymentSuccess $payload")

            // All three tenants get the same success POST. Any other tenant gets no reply, but the
            // session is still reset.
            when(turboDetails.tenant?.lowercase()){
                "food", "grocery", "parcel" -> {
                    whitelistedUrl(transactionDetail.callbackUrl)?.let {
                        // Payment id and signature are added only when present. The order id is
                        // put unconditionally.
                        val paramsMap = HashMap<String, String>().apply {
                            payload.paymentId?.let { payId ->
                                this["razorpay_payment_id"] = payId
                            }
                            this["razorpay_order_id"] = payload.orderId
                            payload.signature?.let { paySignature ->
                                this["razorpay_signature"] = paySignature
                            }
                        }

                        val s = StringUtils.encodeParams(paramsMap)
                        log("callback on $it")

                        // On success the parameters travel in the form body and the URL is posted
                        // unchanged, unlike the failure paths, which add to the query.
                        bridge.webView?.postUrl(it, bridge.toUtf8Bytes(s))
                    }
                }

            }

            bridge.releasePaymentSession()
        }
    }
}
