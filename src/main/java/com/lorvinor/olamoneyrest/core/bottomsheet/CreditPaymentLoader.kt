/*
 * Shows a bottom sheet whose progress bar fills over the tile's cancelWaitTime seconds, giving the
 * user a window to cancel before the payment is fetched. When the countdown ends, a
 * PaymentCheckTask is scheduled one second later, the single fetch attempt goes through the
 * activity-scoped CreditProtectVM, and the countdown restarts with the processing text shown.
 * resultObserver stores the fetched payment, and PaymentCheckTask reads it to close the sheet and
 * pass on the result. A null body instead closes the sheet with an error. Views must be bound
 * before the timer starts, and onDestroyView cancels both timers.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity
import com.lorvinor.olamoneyrest.core.viewmodel.CreditProtectVM
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.presentation.pendingpayment.BottomSheetPaymentFailure
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.util.Timer
import kotlin.math.roundToInt

class CreditPaymentLoader(private var transferTile: CrossSellProduct.Tile) : BottomSheetDialogFragment(), View.OnClickListener {
    lateinit var crossSellTile: CrossSellProduct.Tile
    private var paymentFailureSheet: BottomSheetPaymentFailure? = null
    lateinit var payModeText: TextView
    lateinit var headerText: TextView
    lateinit var paymentUI: CrossSellProduct.PaymentUI
    lateinit var cancelPaymentText: TextView
    lateinit var processingText: TextView
    lateinit var progressBar: ProgressBar
    var progressValue: Int = 0
    /**
     * Only resultObserver writes this, and PaymentCheckTask reads it, so a non-null value is what
     * lets the check task finish the sheet.
     */
    var creditProtectPayment: CreditProtectPayment? = null
        private set
    /**
     * onFinish raises this from 0 to 1 and stops fetching once it reaches MAX_ATTEMPTS.
     */
    var attemptCount: Int = 0
    private var cancelledByUser = false
    private var progressTimer: CountDownTimer? = null
    private var checkTimer: Timer? = null

    lateinit var rootView: View

    private var waitMillis: Long = 0
    private var productCode = " "

    companion object {
        private const val TASK_DELAY: Long = 1000
        const val MAX_ATTEMPTS: Int = 1
    }

    lateinit var viewModel: CreditProtectVM

    private val resultObserver = Observer<OneTimeEvent<NetworkStatus<CreditProtectPayment>>> { oneTimeResult ->
        oneTimeResult.contentIfNotHandled?.let {
            // A null body counts as a failed fetch, so the sheet closes and the error sheet is
            // shown.
            if (it.body != null) {
                creditProtectPayment = it.body
                EventTagger.trackPaymentSystemResponse(creditProtectPayment?.status , context)
            } else {
                dismissWithError()
            }
        }
    }

    private fun observePayment() {
        viewModel.paymentLiveData.observe(this, resultObserver)
    }


    private fun bindTile(creditTransferResponse: CrossSellProduct.Tile?) {
        creditTransferResponse?.let {
            crossSellTile = it
            it.paymentUIObject?.let {
                paymentUI = it
                paymentUI.let {
                    headerText.text = it.title
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so every color field of the payment UI must hold a valid color
                    // string.
                    headerText.setTextColor(Color.parseColor(it.titleColor))
                    payModeText.text = it.payModeText
                    payModeText.setTextColor(Color.parseColor(it.payModeTextColor))
                    cancelPaymentText.text = it.cancelPaymentText
                    cancelPaymentText.setTextColor(Color.parseColor(it.cancelPaymentTextColor))
                    processingText.text = it.processPaymentText
                    processingText.setTextColor(Color.parseColor(it.processPaymentTextColor))
                }
            }
        }
    }

    private fun dismissWithError() {
        dismissAllowingStateLoss()
        (activity as? OMPostpaidActivity)?.let {
            it.showFailureSheet(getString(StringIds.payment_error), true, false, null)
        }
    }

    private fun startProgressTimer() {
        progressBar.progress = 0
        progressBar.max = 100

        progressTimer = object : CountDownTimer(waitMillis, 1) {
            override fun onFinish() {
                // A check task is scheduled on every finish, including the one after the last
                // attempt, so the result is checked again when the second countdown ends.
                val timer = checkTimer ?: Timer().also { checkTimer = it }
                timer.schedule(PaymentCheckTask(this@CreditPaymentLoader), TASK_DELAY)
                // With MAX_ATTEMPTS at 1, the first finish fetches and restarts the countdown, and
                // the second finish returns here after only scheduling a check.
                if (attemptCount >= MAX_ATTEMPTS) return
                attemptCount++
                if (!cancelledByUser) {
                viewModel.fetchCreditPayment(productCode)
                }
                cancelPaymentText.visibility = View.GONE
                processingText.visibility = View.VISIBLE
                startProgressTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                progressValue = progressBar.progress + 10
                // For example, with waitMillis 10000 and 2500 ms left, 2500/10000*100 is 25, so
                // progress is 75.
                progressBar.progress = 100 - ((millisUntilFinished / waitMillis.toFloat()) * 100).roundToInt()
            }
        }.start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.cancelpayment_tv -> {
                dialog?.dismiss()
                // Keeps any later countdown finish from calling fetchCreditPayment.
                cancelledByUser = true
                EventTagger.trackCreditEvent("ps_cancel_payment_clicked" , context)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
       val rootView = inflater.inflate(LayoutIds.credit_payment_loader,container,false)

        progressBar = rootView.findViewById(ViewIds.payment_pg)
        cancelPaymentText = rootView.findViewById(ViewIds.cancelpayment_tv)
        processingText = rootView.findViewById(ViewIds.payment_processing_tv)
        headerText = rootView.findViewById(ViewIds.header_tv)
        payModeText = rootView.findViewById(ViewIds.paymode_tv)
        this.rootView = rootView

        // Scoped to the activity, so the payment LiveData is shared with anything else in that
        // activity that uses CreditProtectVM.
        viewModel = ViewModelProvider(requireActivity()).get(CreditProtectVM::class.java)

        transferTile.paymentUIObject?.let {
            // productCode is set only when cancelWaitTime is present; otherwise it stays a single
            // space and waitMillis stays 0.
            it.cancelWaitTime?.let { waitTime ->
                waitMillis = waitTime.toLong()
                productCode = transferTile.ProductObject.productCode
            }
        }
        // seconds to milliseconds
        waitMillis *= 1000
        // Starts only after progressBar is bound and viewModel is obtained, because the timer
        // callbacks use both.
        startProgressTimer()

        cancelPaymentText.setOnClickListener(this)
        bindTile(transferTile)
        dialog?.setCanceledOnTouchOutside(false)
        paymentFailureSheet = BottomSheetPaymentFailure()
        EventTagger.trackCreditEvent("ps_payment_loader_shown" , context)
        observePayment()
        return this.rootView
    }

    override fun onDestroyView() {
        // Cancelling here keeps ticks and scheduled PaymentCheckTask runs from acting on the
        // fragment after its view is gone; Timer.cancel also discards tasks not yet run.
        progressTimer?.cancel()
        progressTimer = null
        checkTimer?.cancel()
        checkTimer = null
        super.onDestroyView()
    }
}
