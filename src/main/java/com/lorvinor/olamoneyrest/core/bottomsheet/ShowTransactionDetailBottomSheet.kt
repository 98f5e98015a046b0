/*
 * Shows a bill-payment receipt in a bottom sheet dialog. On creation it binds the layout to an
 * activity-scoped BottomSheetProgressViewModel, asks the activity-scoped BillPaymentViewModel to
 * fetch the receipt, and then observes its receiptLiveData. Each event is consumed once through
 * OneTimeEvent. A success fills two containers with key/value rows built from the receipt, and an
 * error opens a separate error sheet. Both view models come from requireActivity(), so the sheet
 * shares them with its hosting activity and with that activity's other fragments.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.databinding.BottomSheetProgressBinding2
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel
import com.lorvinor.olamoneyrest.utils.BBPSUtils

class ShowTransactionDetailBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var mDataBinding: BottomSheetProgressBinding2
    private var receiptViewModel: BillPaymentViewModel? = null
    private var progressViewModel: BottomSheetProgressViewModel? = null
    /**
     * An event that was already consumed returns null from getContentIfNotHandled and falls into
     * the else branch, so a value delivered again neither redraws the rows nor reopens the error
     * sheet. Statuses other than Success and Error are ignored as well.
     */
    private val receiptObserver =
        Observer<OneTimeEvent<NetworkStatus<BillReceiptResponse>>> { event ->
            when (val content = event.getContentIfNotHandled()) {
                is NetworkStatus.Success -> showReceipt(content.body)
                is NetworkStatus.Error -> {
                    val error = content.error
                    // header and message are passed as they are, so both are null when the error
                    // object is missing.
                    BBPSUtils.showErrorBottomSheet(context, error?.header, error?.message)
                }
                else -> {}
            }
        }

    /**
     * A null response draws nothing and leaves any existing rows. Otherwise both containers are
     * cleared and refilled, so a second success replaces the rows instead of appending to them.
     */
    private fun showReceipt(receiptResponse: BillReceiptResponse?) {
        receiptResponse?.run {
            // Amount breakdown rows
            val list = receiptResponse.amountData
            val mInflater = layoutInflater
            mDataBinding.container.removeAllViews()
            // Rows keep the list order from the response. Only the seven recognised names produce
            // a row, and any other entry is inflated and then dropped. The shown label is fixed
            // text, not the name from the response. For example, an entry named "PAID VIA" matches
            // case-insensitively and shows "Paid via", but "amount" matches nothing, because
            // Amount, Convenience Charges, Tax and Total Amount compare case-sensitively.
            for (keyValue in list) {
                var view =
                    mInflater.inflate(R.layout.layout_receipent_details, mDataBinding.container, false)
                if (keyValue.name.equals("Amount")) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text = "Amount"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                } else if (keyValue.name.equals("Convenience Charges")) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text =
                        "Convenience Charges"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                }
                if (keyValue.name.equals("Tax")) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text = "Tax"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                }
                if (keyValue.name.equals("Total Amount")) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text =
                        "Total Amount"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                }
                if (keyValue.name.equals("Paid on", ignoreCase = true)) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text = "Paid on"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                }
                if (keyValue.name.equals("Paid via", ignoreCase = true)) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text = "Paid via"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                }
                if (keyValue.name.equals("Transaction ID", ignoreCase = true)) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text =
                        "Transaction ID"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.container.addView(view)
                }
            }

            // Reference number rows
            val refNumbers = receiptResponse.refNumbers
            val inflater = layoutInflater
            mDataBinding.contentLayout.removeAllViews()
            // Only Biller and Customer Name entries are shown, relabelled as "Operator" and
            // "Customer name". Both compare case-sensitively, and other reference entries are
            // skipped.
            for (keyValue in refNumbers) {
                var view =
                    inflater.inflate(R.layout.layout_receipent_details, mDataBinding.contentLayout, false)
                if (keyValue.name.equals("Biller")) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text = "Operator"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.contentLayout.addView(view)
                } else if (keyValue.name.equals("Customer Name")) {
                    (view.findViewById<View>(R.id.tv_key) as AppCompatTextView).text =
                        "Customer name"
                    (view.findViewById<View>(R.id.tv_value) as AppCompatTextView).text =
                        keyValue.value
                    mDataBinding.contentLayout.addView(view)
                }
            }
        }
    }

    private fun observeReceipt() {
        // The fragment itself is the lifecycle owner, so updates stop once it is destroyed.
        // LiveData hands its latest value to an observer that becomes active, so a result posted
        // before this call is still delivered.
        receiptViewModel?.receiptLiveData?.observe(this, receiptObserver)
    }

    override fun onClick(v: View?) {
        // The listener is registered on progressButton, but the dialog closes only when the
        // clicked view's id is btn_retry; any other id does nothing.
        if (v?.id == R.id.btn_retry) {
            dialog?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Any exception during setup is logged and swallowed, and the steps after the failing one
        // are skipped.
        try {
            mDataBinding = BottomSheetProgressBinding2.inflate(inflater, container, false)
            receiptViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
            progressViewModel =
                ViewModelProvider(requireActivity()).get(BottomSheetProgressViewModel::class.java)
            mDataBinding.setViewModel(progressViewModel)
            // With a lifecycle owner set, the binding can follow LiveData fields of the bound view
            // model, and executePendingBindings applies the current values at once.
            mDataBinding.lifecycleOwner = this
            mDataBinding.executePendingBindings()
            receiptViewModel!!.fetchReceipt()
            observeReceipt()
            mDataBinding.progressButton.setOnClickListener(this)
            // Taps outside the sheet do not close it.
            dialog?.setCanceledOnTouchOutside(false)
        } catch (exception: Exception) {
            Log.e("Exception: ", exception.message.toString())
        }
        return mDataBinding.root
    }
}
