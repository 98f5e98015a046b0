/*
 * Shows a full-height pending-payment screen driven by the activity-scoped
 * BottomSheetProgressViewModel held in its binding. onCreateView inflates the binding and
 * registers three observers. Payment results become an action reset on the activity-scoped
 * BillPaymentViewModel, while dismiss and finish signals navigate the host back and tag events.
 * onViewCreated fetches that BillPaymentViewModel and writes the heading. Observers tied to the
 * fragment's lifecycle get values only once it is started, after that field is set.
 */
package com.lorvinor.olamoneyrest.presentation.pendingpayment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.databinding.BottomSheetProgressBinding3
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.presentation.extension.observe.observe
import com.lorvinor.olamoneyrest.utils.EventTagger

class PopupPendingDialog : Fragment() {

    private lateinit var mDataBinding: BottomSheetProgressBinding3;

    private var viewModel: BillPaymentViewModel? = null;

    /**
     * Empty hook called at the end of onViewCreated.
     */
    private fun onViewReady() {}

    private fun bindObservers() {

        // The lambda parameter shadows the field of the same name, so the BillPaymentViewModel
        // field is reached as this.viewModel below; with no binding view model, nothing is
        // observed.
        mDataBinding.viewModel?.let { viewModel ->
            observe(viewModel.paymentResult) { result: InAppPaymentDialog.InAppResultWrapper? ->
                result?.let {
                    // Only the result code is used; a null result is ignored.
                    handleInAppResult(it.resultCode)
                }
            }

            observe(viewModel.dismissSignal) { signal ->
                signal?.let {
                    // Same navigation as for finish: only the two known host types react.
                    when (activity) {
                        is BBPSActivity -> (activity as? BBPSActivity)?.returnToOlaMoney();
                        is CircleUtilityActivity -> (activity as? CircleUtilityActivity)?.navigateToOlaMoney();
                    }
                }
                // Tagged on every emission, since it sits outside the let.
                EventTagger.trackBbpsServiceEvent(
                    "bbps_payment_pending_screen_close_clicked",
                    this.viewModel?.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                );
            }

            observe(viewModel.finishSignal) { signal ->
                signal?.let {
                    when (activity) {
                        is BBPSActivity -> (activity as? BBPSActivity)?.returnToOlaMoney();
                        is CircleUtilityActivity -> (activity as? CircleUtilityActivity)?.navigateToOlaMoney();
                    }
                }
                EventTagger.trackBbpsServiceEvent(
                    "bbps_payment_pending_screen_done_clicked",
                    this.viewModel?.rechargeType,
                    context,
                    OlaMoneyActivity.TAG
                );
            }
        };
    }

    // Maps the in-app payment result code to the action to reset
    fun handleInAppResult(resultCode: Int): Boolean {
        // For example 101 resets action_failure; any other code, such as 102, changes nothing, as
        // does a null view model.
        when (resultCode) {
            100 -> viewModel?.resetAction(ViewIds.action_success);
            101 -> viewModel?.resetAction(ViewIds.action_failure);
            103 -> viewModel?.resetAction(ViewIds.action_back);
        }
        // Always false, whatever the code.
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Any exception while inflating or binding is logged by message and not rethrown.
        try {
            mDataBinding = BottomSheetProgressBinding3.inflate(inflater, container, false);
            mDataBinding.viewModel =
                ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java);
            // Lets the layout's LiveData expressions follow this fragment's lifecycle.
            mDataBinding.lifecycleOwner = this
            // Applies bindings now instead of on the next frame.
            mDataBinding.executePendingBindings();
            bindObservers()
        } catch (ex: Exception) {
            Log.e("Exception: ", "${ex.message}")
        }
        return mDataBinding.root;
    }

    override fun onStart() {
        super.onStart();

        (requireView().parent as? ViewGroup)?.apply {
            // Stretches the parent container to full height on each start; a parent that is not a
            // ViewGroup is left alone.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        };

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        // Must be fetched before it is read below, since the non-null assertion fails
        // otherwise.
        viewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
        // The heading template takes the service name as its only format argument.
        val statusString = String.format(
            this.resources.getString(StringIds.txn_pending_heading_string),
            viewModel!!.getRechargeTypeName()
        )
        // Shows the formatted heading in the time text view.
        mDataBinding.timeText.setText(statusString)
        // onViewReady is empty, so this call does nothing.
        onViewReady()
    }
    
}
