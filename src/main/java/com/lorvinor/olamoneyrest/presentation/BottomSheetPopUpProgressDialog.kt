/*
 * Shows a payment-progress bottom sheet and turns the payment outcome into an action on the
 * activity's shared BillPaymentViewModel. Once the view exists, a 60-second CountDownTimer ticks
 * every 2 seconds. Each tick fills the progress bar and, once a transaction id is known, polls
 * through a PollingEvents listener. Results, status strings and new listeners arrive from
 * BottomSheetProgressViewModel observers. handleResult maps them to success, failure or pending
 * through resetAction and cancels the lateinit timer, so the timer must be created before any
 * observer fires.
 */
package com.lorvinor.olamoneyrest.presentation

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
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.databinding.AbstractProgressSheetBinding
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class BottomSheetPopUpProgressDialog : BottomSheetDialogFragment(){
    private lateinit var mDataBinding: AbstractProgressSheetBinding
    private var viewModel: BottomSheetProgressViewModel? = null
    private var rechargeViewModel: BillPaymentViewModel? = null
    lateinit var timer: CountDownTimer
    /**
     * Held weakly and filled from pollingEventsUpdates; when still reachable it is preferred over
     * the view model's stored listener.
     */
    private var pollingEventsRef: WeakReference<PollingEvents>? = null
    /**
     * Snapshot refreshed only in startCountdown and handleResult; ticks and onCancel use this
     * snapshot, not the weak reference directly.
     */
    var pollingEvents: PollingEvents? = null
        private set
    /**
     * Last status from statusUpdates, compared without case to "Completed" and "Failed" but to
     * "Pending" exactly in handleResult.
     */
    var status = "Pending"
    /**
     * Empty until a paymentResult carries an id; ticks do not poll while it is empty.
     */
    var transactionId: String = ""
    /**
     * With the 2000 ms interval this gives about 30 ticks before onFinish.
     */
    private var timerDurationMillis : Long = 60000
    private var isDismissed: Boolean? = false
    private var isCancelable: Boolean? = true

    @SuppressLint("StringFormatMatches")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        try {
            mDataBinding = AbstractProgressSheetBinding.inflate(inflater, container, false)
            // Both view models are scoped to the activity, so this sheet shares instances with the
            // other screens of that activity.
            rechargeViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
            viewModel = ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java)
            mDataBinding.setViewModel(viewModel)
           var mString = String.format(resources.getString(StringIds.processingPaymentAmount),rechargeViewModel!!.lastAmount)
            mDataBinding.subtitleText.text = mString
            // Tapping outside no longer cancels the sheet; a cancel still goes through onCancel.
            dialog?.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }
        EventTagger.trackBbpsServiceEvent("bbps_processing_payment_screen_launch",rechargeViewModel?.rechargeType,context,OlaMoneyActivity.TAG)
        return mDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The timer must exist before observers are attached, because any delivered value reaches
        // handleResult, which calls timer.cancel on the lateinit field.
        startPaymentPolling()
        observeViewModel()
    }
    private fun observeViewModel() {
        if (viewModel != null) {
            // Stores a non-null transaction id so later ticks poll with it, then passes the result
            // code on.
            observe(viewModel!!.paymentResult) { bottomSheetCallback ->
                bottomSheetCallback?.let { it ->
                    it.transactionId?.let { transactionId = it }
                    handleResult(it.resultCode)
                }
            }
        }
        // "Completed" is mapped to 100 and "Failed" to 103; any other status is only stored.
        observe(viewModel!!.statusUpdates) { status ->
            status?.let {
                this.status = it
                if (this.status.equals("Completed", true)) {
                    handleResult(100)
                } else if (this.status.equals("Failed", true)) {
                    handleResult(103)
                }

            }
        }
        // The new listener only becomes the active snapshot on the next handleResult call.
        observe(viewModel!!.pollingEventsUpdates) { pollingEvents ->
            pollingEvents?.let {
                setPollingEventsRef(it)
            }
        }
    }


    private fun startPaymentPolling() {
        startCountdown()
    }
    private fun startCountdown() {
        pollingEvents = pollingEventsRef?.get() ?: viewModel?.getPollingEvents()
        Log.e("response", "startTimer _new"+pollingEvents)

        if (transactionId.length>0){

        }
        try {
        // Ticks every 2 seconds, polling with the transaction id once one is known
        timer = object : CountDownTimer(timerDurationMillis, 2000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 45000 ms left gives 45000/60000 = 0.75, so 75, and the progress is 100
                // - 75 = 25.
                mDataBinding.progressBar.setProgress(100-((millisUntilFinished.toFloat()/timerDurationMillis)*100).roundToInt())
                // Stops further ticks once the session version is 3 or higher; the rest of this
                // tick still runs, so one poll can still happen.
                if (OlaClient.sessionVersion >= 3) {
                    timer.cancel()
                }
                if (pollingEvents != null && transactionId.length>0) {
                    pollingEvents?.onPoll(transactionId)
                }
            }

            override fun onFinish() {
              timer.cancel()
              // Reached only if no result cancelled the timer within 60 seconds, so the payment is
              // reported as pending.
              rechargeViewModel?.resetAction(ViewIds.actionPaymentPending)
            }
        }
        timer.start()
        }catch (e:Exception){
            Log.e("exc: ",e.message.toString())
        }
    }
    fun setPollingEventsRef(pollingEvents: PollingEvents) {
        this.pollingEventsRef = WeakReference(pollingEvents)
    }
    /**
     * Always returns false.
     */
    fun handleResult (inAppResultWrapper: Int): Boolean {
        // Re-reads the weak reference and falls back to the view model's listener. It is null if
        // no listener is available, and that lets code 101 resolve.
        pollingEvents = pollingEventsRef?.get() ?: viewModel?.getPollingEvents()
        // Codes 100 and 103 act whatever the status is. Code 101 acts only when there is no
        // listener or the status is not exactly "Pending". Any other code acts only on a Completed
        // or Failed status.
        when(inAppResultWrapper) {
            100 -> {
                timer.cancel()
                rechargeViewModel?.resetAction(ViewIds.actionPaymentSuccess)
                EventTagger.trackBbpsServiceEvent("bbps_success_payment_screen_launch",rechargeViewModel?.rechargeType,context,OlaMoneyActivity.TAG)
            }
            101 -> {
                // Example: status "pending" in lower case with a listener present passes this test
                // and ends in the pending branch.
                if (pollingEvents == null || this.status != "Pending") {
                        if (this.status.equals("Completed",true))
                        {
                            timer.cancel()
                            rechargeViewModel?.resetAction(ViewIds.actionPaymentSuccess)
                        }
                    else if(this.status.equals("Failed",true))
                    {
                        timer.cancel()
                        rechargeViewModel?.resetAction(ViewIds.actionPaymentFailed)
                        }
                    else
                        {
                            timer.cancel()
                        rechargeViewModel?.resetAction(ViewIds.actionPaymentPending)
                    }
                }
            }
            103 -> {
                timer.cancel()
                rechargeViewModel?.resetAction(ViewIds.actionPaymentFailed)
            }
            else -> {
                if(this.status.equals("Completed",true))
                {
                    timer.cancel()
                    rechargeViewModel?.resetAction(ViewIds.actionPaymentSuccess)
                }
                if(this.status.equals("Failed",true))
                {
                    timer.cancel()
                    rechargeViewModel?.resetAction(ViewIds.actionPaymentFailed)
                }

            }

        }
        return false
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        timer.cancel()
        // Stops only the snapshot listener, which may differ from a newer one held in the weak
        // reference.
        pollingEvents?.stop()
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer is lateinit and is set only in startCountdown, so the check avoids an
        // UninitializedPropertyAccessException if it was never assigned.
        if (::timer.isInitialized) timer.cancel()
    }

}
