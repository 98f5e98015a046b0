/*
 * Shows a bottom sheet described by a BottomSheetData argument. For the connecting-error case it
 * runs a 45-second progress countdown, then swaps in an error message with a retry or okay button.
 * newInstance packs the data, onCreateView reads it into the binding, onViewCreated wires the
 * button and starts the timer, and onDismiss drops the listener and cancels the timer. Button taps
 * and countdown expiry are reported through the listener given to setListener.
 */
package com.brasanix.ola_finance.views

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brasanix.finance.R
import com.brasanix.finance.databinding.BottomSheetBaseBinding
import com.brasanix.ola_finance.utils.BottomSheetData
import com.brasanix.ola_finance.utils.BottomSheetListener
import com.brasanix.ola_finance.utils.OKycBottomSheetCases
import kotlin.math.roundToInt

class GenericBottomSheetFragment : BottomSheetDialogFragment() {
    private var listener: BottomSheetListener? = null
    lateinit var binding : BottomSheetBaseBinding
    private var hasData : Boolean = false
    /**
     * Assigned in readArguments from the data argument and read in onViewCreated to decide whether
     * the countdown runs.
     */
    lateinit var useCase : OKycBottomSheetCases
    /**
     * Created only in startCountdown, which is why onDismiss checks isInitialized before
     * cancelling it.
     */
    lateinit var timer : CountDownTimer

    companion object {
        // Timeouts of the connecting countdown so far; after one retry the failure message is shown.
        var retryCount = 0
        fun newInstance(data : BottomSheetData): GenericBottomSheetFragment {
            val args = Bundle()
            args.putParcelable("data",data)
            val fragment = GenericBottomSheetFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun setListener(listener: BottomSheetListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetBaseBinding.inflate(inflater,container,false)
        // Runs after inflation because it writes the data and loading values into the binding.
        readArguments()
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener = null
        if (::timer.isInitialized) timer.cancel()
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.submitButton.setOnClickListener{
            onRetryClicked(it)
        }
        if (useCase == OKycBottomSheetCases.isConnectingError) {
            startCountdown()
        }
    }

    private fun onRetryClicked(view: View?) {
       // The button label picks the callback: the retry label shown after a first timeout sends
       // onPositiveClick, and any other label sends onDismiss. The sheet closes either way.
       if (binding.submitButton.text.toString().lowercase() == "retry") {
           listener?.onPositiveClick()
       } else {
           listener?.onDismiss()
       }
        this.dismiss()
    }

    private fun readArguments() {
        arguments?.let{
            val params = it.get("data")
            if (params is BottomSheetData) {
                binding.data = params
                useCase = params.useCase
                if (params.useCase == OKycBottomSheetCases.isConnectingError) {
                    binding.loading = true
                }
                hasData = true
            }
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Hides the progress bar and shows the icon and button; header fills the subtitle view and
     * footer the title view.
     */
    private fun showMessage(header : Int, footer : Int, button : Int) {
        binding.progressBar.visibility = View.GONE
        binding.submitButton.visibility = View.VISIBLE
        binding.iconView.visibility = View.VISIBLE
        binding.subtitleView.text = resources.getString(header)
        binding.titleView.text = resources.getString(footer)
        binding.submitButton.text = resources.getString(button)
    }

    private fun startCountdown() {
        // Runs 45000 ms with a tick every 100 ms, so the bar advances about 0.2 percent per tick.
        timer = object : CountDownTimer(45000,100) {
            override fun onFinish() {
                listener?.onNegativeClick()
                // Because retryCount lives in the companion, it carries across sheets. The first
                // timeout offers a retry and sets it to 1; the next resets it to 0 and shows the
                // failure message with an okay button.
                if (retryCount < 1) {
                    retryCount += 1
                    showMessage(R.string.connecting_error_submessage, R.string.connecting_error_message, R.string.retry)
                } else {
                    retryCount = 0
                    showMessage(R.string.connecting_error_submessage, R.string.failed_message, R.string.okay)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Progress is the elapsed share of 45 s as a percentage: with 9000 ms left,
                // 9000/45000*100 = 20, so the bar shows 80.
                binding.progressBar.progress = (100 - (millisUntilFinished/45000.toFloat()*100).roundToInt())
            }

        }
        timer.start()
    }
}
