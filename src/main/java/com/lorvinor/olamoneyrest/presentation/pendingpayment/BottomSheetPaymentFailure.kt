/*
 * Shows a bottom sheet that navigates the host activity away and tags an analytics event on each
 * finish signal. onCreateView inflates the binding, gives it the activity-scoped
 * BottomSheetProgressViewModel and registers the observer. onViewCreated then fetches the
 * activity-scoped BillPaymentViewModel, whose recharge type is read only when a signal arrives.
 * Both view models are shared with other fragments of the same activity.
 */
package com.lorvinor.olamoneyrest.presentation.pendingpayment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.databinding.BottomSheetButtonBinding
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger

class BottomSheetPaymentFailure : BottomSheetDialogFragment() {

    private lateinit var mDataBinding: BottomSheetButtonBinding;

    private var viewModel: BillPaymentViewModel? = null;

    private fun bindOkayClick() {
        // The binding's view model is set just before this call in onCreateView, so the assertion
        // depends on that order.
        observe(mDataBinding.viewModel!!.finishSignal) { signal ->
            signal?.let {
                // Only BBPSActivity and CircleUtilityActivity hosts navigate; any other host, or a
                // null signal, leaves the screen as is.
                when (activity) {
                    is BBPSActivity -> (activity as? BBPSActivity)?.returnToOlaMoney();
                    is CircleUtilityActivity -> (activity as? CircleUtilityActivity)?.navigateToOlaMoney();
                }
            }
            // Sits outside the let, so the event is tagged on every emission, null signals
            // included.
            EventTagger.trackBbpsServiceEvent(
                "bbps_failure_screen_okay_clicked",
                viewModel?.rechargeType,
                context,
                OlaMoneyActivity.TAG
            );
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        try {
            mDataBinding = BottomSheetButtonBinding.inflate(inflater, container, false);
            mDataBinding.viewModel = ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java);
            mDataBinding.lifecycleOwner = this
            mDataBinding.executePendingBindings();
            bindOkayClick();

            // Taps outside the sheet no longer dismiss it.
            dialog?.setCanceledOnTouchOutside(false)
        } catch (ex: Exception) {
            Log.e("Exception: ", "${ex.message}");
        }
        return mDataBinding.root;
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
    }
}
