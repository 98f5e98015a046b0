package yoda.payment

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.lorvinor.customer.R
import com.lorvinor.customer.app.PaymentCallbacks
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.payments.models.PaymentStatusResponse
import com.lorvinor.customer.payments.utils.PaymentFlowController
import com.lorvinor.paymentsreact.extension.logIfDogfood
import yoda.payment.listeners.PaymentFlowListener
import yoda.payment.model.PaymentData
import yoda.payment.model.RazorpayBasePayload
import yoda.payment.model.RazorpayPaymentData
import yoda.rearch.payment.PaymentAnalytics
import yoda.rearch.payment.PaymentStatusRequest2
import yoda.trackride.bottomsheetdialog.BottomMessageDialog
import kotlin.math.roundToInt

/*
 * ===========================================================================
 * PaymentFlowHandler
 * ===========================================================================
 * Handles the UPI intent payment flow: Razorpay SDK callbacks, payment status
 * checks via PaymentFlowController and the "UPI app not found" dialog.
 * ===========================================================================
 */
class PaymentFlowHandler(
    private val activity: AppCompatActivity,
    private val sourceScreen: String
) : PaymentCallbacks, PaymentFlowListener {
    /**
     * Stays null until setPaymentListener is called; completion callbacks that arrive before then
     * are dropped.
     */
    private var flowListener: PaymentCompletionListener? = null
    private val bottomMessageDialog: BottomMessageDialog by lazy { BottomMessageDialog(activity) }
    /**
     * Read by onMessage, so startPayment must run before the controller calls onMessage, or the read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPaymentBundle: PaymentData

    /**
     * Created on first use, with this handler as the listener for the controller's status and data
     * callbacks.
     */
    private val paymentController: PaymentFlowController by lazy {
        PaymentFlowController.create(activity, "ola_outstation", null, "", this)
    }

    // ========================================================================
    // Razorpay SDK callbacks (PaymentFlowListener)
    // ========================================================================

    /**
     * Payment failure reported by the SDK; the final status is checked with the backend.
     */
    override fun onEvent(event: String?, payload: RazorpayPaymentData) {
        // Failure and success both go through handlePaymentResult, so the outcome reported to the
        // listener always comes from the backend status check.
        PaymentAnalytics.sendUpiIntentPaymentStatus("payment failure", "track")
        handlePaymentResult(payload)
    }

    override fun onCancelled() {
        // Dismissing first keeps a repeated cancel from stacking a second dialog over the first.
        if (bottomMessageDialog.isShowing()) bottomMessageDialog.dismiss()
        bottomMessageDialog.showWithButton(
            activity.resources.getString(R.string.upi_app_not_found),
            activity.resources.getString(R.string.upi_app_not_found_message),
            activity.resources.getString(R.string.change)
        )
    }

    override fun onComplete(payload: RazorpayPaymentData) {
        PaymentAnalytics.sendUpiIntentPaymentStatus("payment success", "track")
        handlePaymentResult(payload)
    }

    /**
     * Stops the loader and asks the backend for the payment status.
     */
    private fun handlePaymentResult(payload: RazorpayPaymentData) {
        // The loader is stopped before the status request is sent.
        paymentController.setLoading(false)
        val request = PaymentStatusRequest2(
            payload.orderId, payload.requestId, "upi_intent", null
        )
        paymentController.checkPaymentStatus(request)
    }

    // ========================================================================
    // PaymentCallbacks callbacks
    // ========================================================================

    override fun onRetry() {
        // Completes with the default "NA" status and no response.
        flowListener?.onComplete()
    }

    override fun onResponse(response: JsonObject?) {
        // The response is not inspected here; only the sheet is dismissed.
        paymentController.dismissSheet()
    }

    /**
     * Starts a UPI intent payment via RazorpayManager.
     */
    override fun onMessage(orderId: String?, requestId: String?) {
        val rideSession = UserProfile.getInstance()
        // The amount is scaled by 100, e.g. 149.5 becomes 14950; any fraction left after scaling
        // is rounded to the nearest minor unit.
        val amount = (mPaymentBundle.amount * 100).roundToInt()
        val currency = mPaymentBundle.currency
        // With no ride session, phone and email are sent as empty strings instead of failing.
        val customerPhone = rideSession?.phoneNumber ?: ""
        val customerEmailId = rideSession?.userLoginEmail ?: ""
        val upiIntentUri = mPaymentBundle.upiPackageName
        // A null orderId or requestId throws here before any payment starts.
        val payload = RazorpayBasePayload(
            amount, currency, customerPhone, customerEmailId, upiIntentUri, orderId!!, requestId!!
        )
        RazorpayManager.startIntentPayment(payload, this)
    }

    // ========================================================================
    // Callback Interface
    // ========================================================================

    interface PaymentCompletionListener {
        /**
         * @param status payment status from the backend response, or "NA" when no response is available.
         * @param paymentStatusResponse the backend payment status response, if any.
         */
        fun onComplete(status: String = "NA", paymentStatusResponse: PaymentStatusResponse? = null)
    }

    /**
     * A payment that failed before its flow ran (for example the payment details could not be
     * loaded): the listener completes with the given status and no response.
     */
    fun handlePaymentFailure(status: String) {
        flowListener?.onComplete(status)
    }

    /**
     * Replaces any previously set listener.
     */
    fun setPaymentListener(listener: PaymentCompletionListener) {
        flowListener = listener
    }

    // ========================================================================
    // Public API - Payment Execution
    // ========================================================================

    /**
     * Stores the payment bundle and sets up its instrument for payment.
     */
    fun startPayment(paymentBundle: PaymentData, isAdvanceBooking: Boolean, bookingId: String, carCategory: String?) {
        // Stored before setInstrument so that onMessage can read it.
        this.mPaymentBundle = paymentBundle
        paymentController.setInstrument(paymentBundle.instrumentType, null, bookingId, false, isAdvanceBooking, carCategory, false)
    }

    /**
     * Forwards the backend payment status response to the completion listener.
     */
    override fun onPaymentStatus(element: PaymentStatusResponse?) {
        logIfDogfood("RazorpayManager", "Payment status call response received")
        // A null response or a finishing activity skips both the listener and the analytics event.
        if (element != null && !activity.isFinishing) {
            flowListener?.onComplete(element.status, element)
            PaymentAnalytics.sendPaymentStatusValidation(sourceScreen, element.status, null)
        }
    }

    override fun onStatusFailureDismissed() {
        // Completes with the default "NA" status and no response.
        flowListener?.onComplete()
    }
}
