/*
 * Shows a bottom sheet with a progress bar while a bill payment is pending, and checks the
 * transaction through polling callbacks every two seconds until a fixed timeout. onCreateView
 * inflates the binding and fetches the two activity-scoped view models. onViewCreated starts the
 * countdown and then subscribes to payment results, status strings and polling-event updates.
 * Results and status changes go into handlePaymentResult, which cancels the timer and either posts
 * a state string or resets the bill payment action to a success, failure or pending view. The
 * polling callbacks are held only through a weak reference, so the sheet keeps no strong hold on
 * them.
 */
package com.lorvinor.olamoneyrest.presentation.pendingpayment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.databinding.AbstractProgressSheetBinding
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * isPrepaid picks how outcomes leave the sheet: when true, as state strings posted on the payment
 * view model; when false, as action resets.
 */
class prepaidScreen(
    val isPrepaid: Boolean
) : BottomSheetDialogFragment() {

    private lateinit var dataBinding: AbstractProgressSheetBinding
    private var progressViewModel: BottomSheetProgressViewModel? = null
    private var paymentViewModel: BillPaymentViewModel? = null
    lateinit var timer: CountDownTimer
    private var pollingEventsRef: WeakReference<PollingEvents>? = null
    var pollingEvents: PollingEvents? = null
        private set
    private var prepaidFlag: Boolean? = false
    var status: String = "Pending"
    var transactionId: String = ""

    /**
     * With the 2000 ms tick interval, the default gives about thirty ticks, and progress is
     * derived from the time remaining against this value.
     */
    private var timeoutMillis: Long = 60000 // Default timeout: 60 seconds
    /**
     * For non-prepaid payments, result codes 100 and 103 and the timeout reset the action only
     * when this is false.
     */
    private var showResultScreen: Boolean = true


    private fun observeViewModels() {
        progressViewModel?.let { viewModel ->
            observe(viewModel.paymentResult) { result: InAppPaymentDialog.InAppResultWrapper? ->
                result?.let {
                    // The id is stored before the result is handled, so later ticks can poll with
                    // it.
                    it.transactionId?.let { id -> transactionId = id }
                    handlePaymentResult(it.resultCode)
                }
            }
        }

        // Status is compared ignoring case: Completed maps to 100, Failed to 103, and any other
        // value only updates status, which the 101 and fallback branches read later.
        observe(progressViewModel!!.statusUpdates) { newStatus: String? ->
            newStatus?.let {
                status = it
                if (status.equals("Completed", true)) {
                    handlePaymentResult(100)
                } else if (status.equals("Failed", true)) {
                    handlePaymentResult(103)
                }

            }
        }

        // Updates only replace the weak reference; ticks read the pollingEvents field, which is
        // refreshed at timer start and on each handlePaymentResult call.
        observe(progressViewModel!!.pollingEventsUpdates) { events: PollingEvents? ->
            events?.let { setPollingEventsRef(it) }
        }
    }

    private fun startPolling() {
        startCountdownTimer()
    }

    private fun startCountdownTimer() {
        // This is a one-time snapshot, so if the reference is empty here, ticks poll nothing until
        // handlePaymentResult refreshes the field.
        pollingEvents = pollingEventsRef?.get()
        try {
            timer = object : CountDownTimer(timeoutMillis, 2000) {
                override fun onTick(millisUntilFinished: Long) {


                    // Example: with 60000 ms total and 45000 ms left, 45000/60000 = 0.75, which
                    // becomes 75, so progress is 25.
                    val progressValue =
                        100 - ((millisUntilFinished.toFloat() / timeoutMillis.toFloat()) * 100).roundToInt()
                    dataBinding.progressBar.progress = progressValue

                    val events = pollingEvents
                    // Polling waits until a payment result has supplied a non-empty transaction
                    // id.
                    if (events != null && transactionId.length > 0) {
                        events.onPoll(transactionId)
                    }
                }

                override fun onFinish() {
                    // On timeout, prepaid payments post a pending state; non-prepaid ones reset to
                    // the pending view only when showResultScreen is false.
                    timer.cancel()
                    if (isPrepaid) {
                        paymentViewModel?.postPending()
                    } else {
                        if (!showResultScreen) {
                            paymentViewModel?.resetAction(ViewIds.paymentPending)
                        }
                    }
                }
            }
            timer.start()

        } catch (e: Exception) {
            Log.e("exc: ", e.message.toString())
        }
    }

    fun setPollingEventsRef(events: PollingEvents) {
        pollingEventsRef = WeakReference(events)
    }


    /**
     * This function handles the result of a payment process based on the result code.
     * Possible result codes include completion, failure, or pending.
     * The method stops the polling, updates the result screen, and triggers any necessary analytics or state updates.
     * Always returns false.
     */
    fun handlePaymentResult(resultCode: Int): Boolean {
        // Prefers the weakly held callbacks and falls back to the ones the progress view model
        // holds.
        pollingEvents = pollingEventsRef?.get() ?: progressViewModel?.getPollingEvents()

        when (resultCode) {
            // Payment success
            100 -> {
                timer.cancel()
                if (isPrepaid) {
                    paymentViewModel?.postState("success")
                } else {
                    if (!showResultScreen)
                        paymentViewModel?.resetAction(ViewIds.paymentSuccess)
                }
                // The success event is tracked for both prepaid and non-prepaid payments.
                EventTagger.trackBbpsServiceEvent(
                    "bbps_success_payment_screen_launch",
                    paymentViewModel?.rechargeType,
                    context,
                    OlaMoneyActivity.TAG)
            }

            // Stop polling in all failure cases
            103 -> {
                timer.cancel()
                if (isPrepaid) {
                    paymentViewModel?.postState("failure")
                } else {
                    if (!showResultScreen)
                        paymentViewModel?.resetAction(ViewIds.paymentFailed)
                }
            }

            // Keep polling while events are registered and the status is still pending
            101 -> {
                // Nothing happens while callbacks exist and status is exactly "Pending", and this
                // test is case-sensitive. Example: status "pending" with callbacks present fails
                // the equality test, matches neither Completed nor Failed, and resets to the
                // pending view.
                if (pollingEvents == null || status != "Pending") {
                    if (status.equals("Completed", true))
                    {
                        timer.cancel()
                        paymentViewModel?.resetAction(ViewIds.paymentSuccess)
                    } else if (status.equals("Failed",true))
                    {
                        timer.cancel()
                        paymentViewModel?.resetAction(ViewIds.paymentFailed)
                    }
                    else{
                        timer.cancel()
                        paymentViewModel?.resetAction(ViewIds.paymentPending)
                    }
                }
            }

            else -> {

                // Other codes act only when status is Completed or Failed; otherwise the timer
                // keeps running.
                if (status.equals("Completed", true)) {
                    timer.cancel()
                    paymentViewModel?.resetAction(ViewIds.paymentSuccess)
                }
                if (status.equals("Failed", true)) {
                    timer.cancel()
                    paymentViewModel?.resetAction(ViewIds.paymentFailed)
                }
            }
        }
        return false
    }
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling also stops the polling callbacks, which onDestroyView does not do.
        timer.cancel()
        pollingEvents?.stop()
        dismiss()
    }

    override fun onDestroyView() {
        // The guard covers a view destroyed before startCountdownTimer assigned the timer.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroyView()
    }

    @SuppressLint("StringFormatMatches")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        try {
            dataBinding = AbstractProgressSheetBinding.inflate(inflater, container, false)

            // Both view models are scoped to the activity, so their state is shared with the
            // activity rather than owned by this sheet.
            paymentViewModel = ViewModelProvider(requireActivity())[BillPaymentViewModel::class.java]
            progressViewModel = ViewModelProvider(requireActivity())[BottomSheetProgressViewModel::class.java]
            dataBinding.setViewModel(progressViewModel)

            // The amount format is filled with the last amount; an exception anywhere in this
            // block is only logged, and the processing event below is still tracked.
            var tmpText = resources.getString(StringIds.amountFormat)
            var transaction = String.format(tmpText, paymentViewModel!!.lastAmount)


            dataBinding.subtitleText.text = transaction
            prepaidFlag = isPrepaid

            // Outside taps do not close the sheet; a back press still goes through onCancel.
            dialog?.setCanceledOnTouchOutside(false)

        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }

        EventTagger.trackBbpsServiceEvent(
            "bbps_processing_payment_screen_launch",
            paymentViewModel?.rechargeType,
            context,
            OlaMoneyActivity.TAG
        )
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The timer is created before the observers subscribe, because handlePaymentResult cancels
        // the lateinit timer as soon as a result or status arrives.
        startPolling()
        observeViewModels()
    }
}
